package nat.geo.play2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the device's part around the app in its host, Robolectric, and no more: it lets the main looper
 * run while network answers arrive, launches each activity the app starts, goes back when one finishes,
 * and takes the user's actions (tap, type, back, wait). The start and the tests drive the app through it.
 */
public class AppDriver {

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private final List<String> outside = new ArrayList<>();
    /** The last intent handed to another app for a result (a picker), answered by pick(). */
    private Intent asked;
    /** The simple names of the activities started, in order. */
    public final List<String> history = new ArrayList<>();
    private final File shots;
    private int shotCount;
    private int toastsSeen;
    private int notesSeen;
    public PrintStream out = System.out;

    /** shots: the folder the PNGs of the screen go to, or null for none. */
    public AppDriver(File shots) {
        this.shots = shots;
        // Play services' advertising-id service (asked for by the Facebook SDK) is not in the host: it does not bind.
        shadowOf(app()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The normal permissions the manifest asks for are granted on install.
        shadowOf(app()).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.WAKE_LOCK);
        if (shots != null) {
            shots.mkdirs();
        }
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Intents the app handed to other apps (browser, share chooser, dialer...). */
    public List<String> outside() {
        return outside;
    }

    public void launch(Intent intent) {
        start(intent, -1);
        settle(3000);
    }

    /** Runs the main looper in step with the clock for about ms, following the activities the app starts. */
    public void settle(long ms) {
        for (long t = 0; t < ms; t += 20) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (current() != null) {
                frame(current().getWindow().getDecorView());
            }
            follow();
        }
    }

    /** The host draws no frames: run the scroll step a frame's draw runs (drawers, pagers settle in it). */
    private static void frame(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                frame(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Settles until the check holds or ms have passed; returns whether it holds. */
    public boolean settleUntil(java.util.function.BooleanSupplier check, long ms) {
        for (long t = 0; t < ms; t += 100) {
            if (check.getAsBoolean()) {
                return true;
            }
            settle(100);
        }
        return check.getAsBoolean();
    }

    private void follow() {
        // The host logs each start on two lists (with and without its request code): take it from both.
        ShadowActivity.IntentForResult next = shadowOf(app()).getNextStartedActivityForResult();
        shadowOf(app()).getNextStartedActivity();
        if (next != null) {
            shadowOf(app()).getNextStartedActivity(); // the same start: the host logs each in both lists
            start(next.intent, next.requestCode);
        }
        Intent service = shadowOf(app()).getNextStartedService();
        if (service != null) {
            try {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) { // another app's service (Play services')
                out.println("-> service of another app: " + service);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.controller.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                Activity finished = entry.controller.get();
                if (wasTop) {
                    entry.controller.pause().stop();
                }
                entry.controller.destroy();
                stack.remove(i);
                if (wasTop && !stack.isEmpty()) {
                    Entry back = stack.get(stack.size() - 1);
                    if (entry.requestCode >= 0) {
                        shadowOf(back.controller.get()).receiveResult(entry.controller.getIntent(),
                                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                    }
                    back.controller.restart().resume().postResume();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        Class<? extends Activity> type;
        try {
            if (intent.getComponent() == null) {
                throw new ClassNotFoundException();
            }
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            asked = requestCode >= 0 ? intent : null;
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT); // a chooser's intent
            String handed = intent + " " + intent.getExtras() + (inner != null ? " " + inner.getExtras() : "");
            outside.add(handed);
            out.println("-> handed to another app: " + handed);
            return;
        }
        // The system hands each started screen its own copy of the intent and its extras.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        intent.setExtrasClassLoader(app().getClassLoader());
        parcel.recycle();
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                finishTop();
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int at = -1;
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).controller.get().getClass() == type) {
                    at = i;
                }
            }
            if (at >= 0) {
                while (stack.size() > at + 1) {
                    finishTop();
                }
                Entry entry = stack.get(at);
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || singleTop(type)) {
                    entry.controller.pause().newIntent(intent).resume();
                    return;
                }
                finishTop();
            }
        } else if (current() != null && current().getClass() == type && singleTop(type)) {
            stack.get(stack.size() - 1).controller.pause().newIntent(intent).resume();
            return;
        }
        if (current() != null) {
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        history.add(type.getSimpleName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        if (requestCode >= 0 && current() != null) {
            shadowOf(controller.get()).setCallingActivity(current().getComponentName()); // the caller awaits a result
        }
        stack.add(new Entry(controller, requestCode));
        controller.setup();
    }

    private boolean singleTop(Class<? extends Activity> type) {
        try {
            android.content.pm.ActivityInfo info = app().getPackageManager()
                    .getActivityInfo(new android.content.ComponentName(app(), type), 0);
            return info.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (Exception e) {
            return false;
        }
    }

    private void finishTop() {
        Entry entry = stack.remove(stack.size() - 1);
        entry.controller.pause().stop().destroy();
    }

    /** The dialog in front, if one shows. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // a dialog goes with its screen: one left by an ended screen (never dismissed) is not on the device's screen
        android.content.Context owner = dialog != null ? dialog.getContext() : null;
        while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        boolean gone = owner instanceof Activity && ((Activity) owner).isDestroyed();
        return dialog != null && dialog.isShowing() && !gone ? dialog : null;
    }

    /** The popup window in front (a drop-down), if one shows. */
    public View popup() {
        android.widget.PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }

    private View root() {
        Dialog dialog = dialog();
        View popup = popup();
        return popup != null ? popup : dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** A view by "@id/name", "@nav" (the toolbar's menu or back button) or by the text it shows (whole text first, then a part, ignoring case). */
    public View find(String target) {
        View root = root();
        if (target.startsWith("@id/") || target.equals("@nav")) {
            // "@id/NAME#2": the second one shown (e.g. the edit button of a list's second row)
            String[] name = target.substring(4).split("#");
            int id = app().getResources().getIdentifier(name[0], "id", app().getPackageName());
            int skip = name.length > 1 ? Integer.parseInt(name[1]) - 1 : 0;
            List<View> all = new ArrayList<>();
            collect(root, all);
            for (View v : all) {
                boolean nav = target.equals("@nav") && v instanceof android.widget.ImageButton
                        && v.getParent() instanceof android.support.v7.widget.Toolbar;
                if ((v.getId() == id || nav) && v.isShown() && skip-- == 0) {
                    return v;
                }
            }
            return null;
        }
        List<View> all = new ArrayList<>();
        collect(root, all);
        // Views on screen first, then those laid out off it (a pager's neighbouring pages).
        for (int pass = 0; pass < 4; pass++) {
            for (View v : all) {
                if (v instanceof TextView && v.isShown() && (pass > 1 || v.getGlobalVisibleRect(new android.graphics.Rect()))) {
                    String text = ((TextView) v).getText().toString().trim();
                    if (pass % 2 == 0 ? text.equalsIgnoreCase(target) : text.toLowerCase().contains(target.toLowerCase())) {
                        return v;
                    }
                }
            }
        }
        return null;
    }

    private static void collect(View v, List<View> all) {
        all.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), all);
            }
        }
    }

    /**
     * Taps the view or its nearest clickable parent (an item of a list: the list's item click); with
     * neither, a touch goes down and up at the view's centre (a video frame, a seek bar).
     */
    public void tap(String target) {
        View v = find(target);
        if (v == null) {
            throw new IllegalStateException("nothing on screen is " + target);
        }
        View touched = v;
        while (v != null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable() && v.hasOnClickListeners() || v instanceof android.widget.CompoundButton) {
                v.performClick();
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            touched.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action,
                    touched.getWidth() / 2f, touched.getHeight() / 2f, 0));
        }
    }

    /** Scrolls the list or scroll view TARGET (by id or text) down by most of its height. */
    public void scroll(String target) {
        View v = find(target);
        if (v instanceof android.widget.AbsListView) {
            ((android.widget.AbsListView) v).scrollListBy(v.getHeight() * 2 / 3);
        } else if (v != null) {
            v.scrollBy(0, v.getHeight() * 2 / 3);
        } else {
            throw new IllegalStateException("nothing on screen is " + target);
        }
    }

    /** The push service's part: delivers a message ("ID TEXT": its notification_id and text) as GCM broadcasts it. */
    public void push(String idAndMessage) {
        String[] parts = (idAndMessage + " ").split("\\s+", 2);
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
                .putExtra("notification_id", parts[0]).putExtra("message", parts[1].trim()));
    }

    public List<android.app.Notification> notifications() {
        return shadowOf((android.app.NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /** Taps the latest notification the app posted. */
    public void openNotification() {
        List<android.app.Notification> all = notifications();
        try {
            all.get(all.size() - 1).contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A touch (down, then up) across the view at a fraction of its width: a rating bar's stars. */
    public void touch(String target, float fraction) {
        View v = find(target);
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() * fraction, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The user leaves the app for a moment (the home key) and comes back to the screen in front. */
    public void away() {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1).controller;
        top.pause().stop();
        settle(500);
        top.restart().resume().postResume();
    }

    /** The other app's part in a picker (ACTION_GET_CONTENT): the file picked goes back to the screen that asked. */
    public void pick(File file) {
        shadowOf(current()).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
    }

    public void type(String target, String text) {
        EditText field = (EditText) find(target);
        field.requestFocus();
        field.setText(text);
    }

    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            current().onBackPressed();
        }
    }

    /** Ends every activity and starts the launcher again in the same process: saved state is kept. */
    public void restart() {
        while (!stack.isEmpty()) {
            finishTop();
        }
        launch(launcher());
    }

    public static Intent launcher() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(RuntimeEnvironment.getApplication(), SyncActivity.class.getName());
        return intent;
    }

    /** A scroll of the first list on screen that can move that way, by half a screen down (or up). */
    public void scroll(boolean down) {
        List<View> all = new ArrayList<>();
        collect(root(), all);
        for (View v : all) {
            if (v.isShown() && v.canScrollVertically(down ? 1 : -1) && v.getGlobalVisibleRect(new android.graphics.Rect())) {
                int by = (down ? 1 : -1) * v.getRootView().getHeight() / 2;
                if (v instanceof android.widget.AbsListView) {
                    ((android.widget.AbsListView) v).scrollListBy(by);
                } else {
                    v.scrollBy(0, by);
                }
                return;
            }
        }
        throw new IllegalStateException("nothing on screen scrolls " + (down ? "down" : "up"));
    }

    /** A swipe on the first pager on screen: to the next page, or back to the previous one. */
    public void swipe(boolean next) {
        List<View> all = new ArrayList<>();
        collect(root(), all);
        for (View v : all) {
            if (v instanceof android.support.v4.view.ViewPager && v.isShown()) {
                android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) v;
                pager.setCurrentItem(pager.getCurrentItem() + (next ? 1 : -1), false);
                return;
            }
        }
        throw new IllegalStateException("no pager on screen");
    }

    /**
     * The browser's part for the WebView on screen: the page goes to url (a link followed or a form sent
     * with GET), the app's WebViewClient is asked first, redirects are followed, and the page's text printed.
     */
    public void web(String url) {
        List<View> all = new ArrayList<>();
        collect(root(), all);
        android.webkit.WebView webView = null;
        for (View v : all) {
            if (v instanceof android.webkit.WebView) {
                webView = (android.webkit.WebView) v;
            }
        }
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        try {
            for (int hops = 0; hops < 10; hops++) {
                if (client.shouldOverrideUrlLoading(webView, url)) {
                    return;
                }
                client.onPageStarted(webView, url, null);
                java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                http.setInstanceFollowRedirects(false);
                String location = http.getHeaderField("Location");
                java.io.InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
                String page = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
                if (location == null) {
                    webView.loadDataWithBaseURL(url, page, "text/html", "utf-8", null);
                    client.onPageFinished(webView, url);
                    out.println("  web page " + url + ": " + page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " "));
                    return;
                }
                url = location;
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** One action line: tap TEXT|@id/NAME[#N]|@nav, type @id/NAME TEXT, back, swipe [back], scroll [up|TARGET], wait MS,
     *  restart, web URL, push ID TEXT, notification, touch @id/NAME FRACTION, pick FILE, away. */
    public void act(String line) {
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "tap":
                tap(rest);
                break;
            case "type":
                String[] parts = rest.split("\\s+", 2);
                type(parts[0], parts.length > 1 ? parts[1] : "");
                break;
            case "back":
                back();
                break;
            case "scroll":
                if (rest.isEmpty() || rest.equals("up")) {
                    scroll(!rest.equals("up"));
                } else {
                    scroll(rest);
                }
                break;
            case "push":
                push(rest);
                break;
            case "notification":
                openNotification();
                break;
            case "wait":
                settle(Long.parseLong(rest));
                return;
            case "restart":
                restart();
                return;
            case "swipe":
                swipe(!rest.equals("back"));
                break;
            case "web":
                web(rest);
                break;
            case "touch":
                touch(rest.split("\\s+")[0], Float.parseFloat(rest.split("\\s+")[1]));
                break;
            case "pick":
                pick(new File(rest));
                break;
            case "away":
                away();
                break;
            default:
                throw new IllegalArgumentException("unknown action: " + line);
        }
        settle(2500);
    }

    /** Every text the screen shows, one per line, with its view id. */
    public String texts() {
        StringBuilder sb = new StringBuilder();
        List<View> all = new ArrayList<>();
        if (current() != null) {
            collect(current().getWindow().getDecorView(), all);
        }
        if (dialog() != null) {
            all.add(null);
            collect(dialog().getWindow().getDecorView(), all);
        }
        if (popup() != null) {
            collect(popup(), all);
        }
        for (View v : all) {
            if (v == popup() && v != null) {
                sb.append("  -- popup --\n");
            } else if (v == null) {
                sb.append("  -- dialog --\n");
            } else if (v instanceof android.webkit.WebView && v.isShown()) {
                sb.append("  web page: ").append(shadowOf((android.webkit.WebView) v).getLastLoadedUrl()).append('\n');
            } else if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
                sb.append("  ").append(((TextView) v).getText().toString().replace('\n', ' '))
                        .append("  [").append(idName(v)).append("]\n");
            }
        }
        return sb.toString();
    }

    private String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? "-" : app().getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "-";
        }
    }

    /** Prints what the screen shows and writes a PNG of it; returns the printed text. */
    public String screen(String label) {
        StringBuilder sb = new StringBuilder();
        sb.append("== ").append(label).append(": ")
                .append(current() == null ? "(no activity)" : current().getClass().getSimpleName());
        if (dialog() != null) {
            sb.append(" + dialog");
        }
        sb.append('\n');
        for (int i = toastsSeen; i < ShadowToast.shownToastCount(); i++) {
            sb.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        toastsSeen = ShadowToast.shownToastCount();
        List<android.app.Notification> notes = notifications();
        for (android.app.Notification n : notes.subList(Math.min(notesSeen, notes.size()), notes.size())) {
            sb.append("  notification: ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE))
                    .append(" / ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).append('\n');
        }
        notesSeen = notes.size();
        if (current() != null) {
            sb.append(texts());
            if (shots != null) {
                sb.append("  png: ").append(png()).append('\n');
            }
        }
        out.print(sb);
        return sb.toString();
    }

    private File png() {
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog() != null) {
            View d = dialog().getWindow().getDecorView();
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.save();
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        File file = new File(shots, String.format("%02d-%s.png", ++shotCount, current().getClass().getSimpleName()));
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return file;
    }
}
