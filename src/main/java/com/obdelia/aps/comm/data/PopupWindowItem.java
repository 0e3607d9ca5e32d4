/*
 * Builds arrays of popup menu entries, each an airport code, terminal and display text, from a
 * numeric code and an array of titles. The static factory picks entries by the range of the code:
 * terminals of the two airports, flight-screen switches, or the two lost-and-found airports,
 * mostly offering the options other than the one the code marks. Titles are read by fixed index,
 * so the array must be long enough for the branch taken.
 */
package com.obdelia.aps.comm.data;

public class PopupWindowItem {
	public static int PD_T1_SELECTED  = 1;
	public static int PD_T2_SELECTED  = 2;
	public static int HQ_T1_SELECTED  = 3;
	public static int HQ_T2_SELECTED  = 4;
	public static int PD_HQ_ALL = 5;
	public static int FLT_QUERY_SWITCH = 6;
	public static int FLT_TRANSFER_SWITCH = 7;
	public static int FLT_PICKSCREEN_SWITCH = 8;
	public static int LOST_AND_FOUND_PD  = 9;
	public static int LOST_AND_FOUND_HQ  = 10;
	public String airport;
	public String terminal;
	public String content;
	
	public PopupWindowItem(String airport, String terminal, String content) {
		this.airport = airport;
		this.terminal = terminal;
		this.content  = content;
	}
	public PopupWindowItem() {
	}
	public PopupWindowItem(String content) {
		this.content  = content;
	}
	
	/**
	 * Returns null when no branch builds an array; for code 1 and titles {"A","B"} the result is
	 * one item PVG, T2, "B".
	 */
	public static PopupWindowItem[] getPopupWindowEntitys (int priCode,String[] titles) {
		PopupWindowItem[] temp_item = null;
		// Codes 1 to 4 read titles[0] and titles[1]; the four-terminal branch below also reads
		// titles[2] and titles[3].
		if ( priCode < FLT_QUERY_SWITCH){
			if (priCode == 1 || priCode == 2){
				// Pudong selected: offer the other Pudong terminal
				PopupWindowItem pd_t1 = new PopupWindowItem("PVG","T1",titles[0]);
				PopupWindowItem pd_t2 = new PopupWindowItem("PVG","T2",titles[1]);
				if (priCode == 1) {
					temp_item = new PopupWindowItem[]{pd_t2};
				} else {
					temp_item = new PopupWindowItem[]{pd_t1};
				}
			} else if (priCode == 3 || priCode == 4){
				// Hongqiao selected: offer the other Hongqiao terminal
				PopupWindowItem hq_t1 = new PopupWindowItem("SHA","T1",titles[0]);
				PopupWindowItem hq_t2 = new PopupWindowItem("SHA", "T2", titles[1]);
				if (priCode == 3){
					temp_item = new PopupWindowItem[]{hq_t2};
				} else {
					temp_item = new PopupWindowItem[]{hq_t1};
				}
			} else {
				// Reached for code 5 and for zero or negative codes, which all end with the four
				// terminals.
				PopupWindowItem pd_t1 = new PopupWindowItem("PVG","T1",titles[0]);
				PopupWindowItem pd_t2 = new PopupWindowItem("PVG", "T2", titles[1]);
				PopupWindowItem hq_t1 = new PopupWindowItem("SHA", "T1", titles[2]);
				PopupWindowItem hq_t2 = new PopupWindowItem("SHA", "T2", titles[3]);
				if (priCode == 1) {
					temp_item = new PopupWindowItem[]{pd_t2,hq_t1,hq_t2};
				} else if (priCode == 2){
					temp_item = new PopupWindowItem[]{pd_t1,hq_t1,hq_t2};
				} else if (priCode == 3) {
					temp_item = new PopupWindowItem[]{pd_t1,pd_t2,hq_t2};
				} else if (priCode == 4) {
					temp_item = new PopupWindowItem[]{pd_t1,pd_t2,hq_t1};
				} else {
					temp_item = new PopupWindowItem[]{pd_t1,pd_t2,hq_t1,hq_t2};
				}
			}
		} else if(priCode < LOST_AND_FOUND_PD) {
			// Codes 6 to 8 read titles[2] and titles[0] even for 7, so titles needs three entries
			// here.
			PopupWindowItem two_item = new PopupWindowItem(titles[2]);
			PopupWindowItem more_item = new PopupWindowItem(titles[0]);
			// FLT_TRANSFER_SWITCH gets no items
			if (priCode == FLT_QUERY_SWITCH) {
				temp_item = new PopupWindowItem[]{two_item};
			} else if (priCode == FLT_PICKSCREEN_SWITCH) {
				temp_item = new PopupWindowItem[]{more_item};
			}
		}
		else {
			// Codes 9 and above read titles[0] and titles[1]; codes above 10 fall through to null.
			PopupWindowItem pd_item = new PopupWindowItem("PVG","",titles[0]);
			PopupWindowItem hq_item = new PopupWindowItem("SHA","",titles[1]);
			if (priCode == LOST_AND_FOUND_PD) {
				temp_item = new PopupWindowItem[]{hq_item};
			}else if (priCode == LOST_AND_FOUND_HQ) {
				temp_item = new PopupWindowItem[]{pd_item};
			}
		}
		
		return temp_item;
	}
	public static PopupWindowItem[] getFlightsMoreEntitys(String[] titles) {
		// Needs at least two titles; the result always has exactly two items with only content
		// set.
		PopupWindowItem item0 = new PopupWindowItem(titles[0]);
		PopupWindowItem item1 = new PopupWindowItem(titles[1]);
		
		PopupWindowItem[] temp_item = {item0,item1};
		return temp_item;
	}
}
