/*
 * Carries a list of FAQ items handed in by the constructor.
 */
package nat.geo.play2.event;

import java.util.ArrayList;

import nat.geo.play2.model.FAQItem;

public class EventFAQLoad {
	public ArrayList<FAQItem> faqs;
	
	public EventFAQLoad(ArrayList<FAQItem> faqs){
		this.faqs = faqs;
	}
}
