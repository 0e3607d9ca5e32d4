/*
 * Shows a month calendar for each month the current Monday-to-Sunday week touches, and returns the
 * day the user taps in that week. onCreate reads the previously chosen day from the "weekdate"
 * extra and builds the date formats. init then asks getDateList for one date string per month and
 * adds a MyCalendar for each. onDaySelectListener rejects taps outside the week and on today,
 * saves the accepted day under "dateIn" and finishes with result code 20.
 */
package com.obdelia.aps.flt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FlightCalenderActivity extends BaseActivity implements MyCalendar.OnDaySelectListener {
	private MyPreferences mMyPrefs;
	/**
	 * Stays null until the first accepted tap, which sets it just before the activity finishes.
	 */
	private String selectDay;
	/**
	 * The caller's earlier choice as "yyyy-MM-dd". When it is not the empty string, the calendars
	 * are given it and a new tap first resets the old cell.
	 */
	private String sp_selectDay;
	SharedPreferences sp;
	Date date ;
	SharedPreferences.Editor editor ;
	SimpleDateFormat simpleDateFormat;
	SimpleDateFormat sd_yyyy;
	SimpleDateFormat sd2_dd;
	String nowday;
	MyCalendar calendar;
	LinearLayout ll;
	/**
	 * Milliseconds in one day (86,400,000), used to turn date differences into day counts.
	 */
	long nd = 24*60*60*1000;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mains);
		sp = getSharedPreferences("date", MODE_PRIVATE);

		mTextTitle.setText("选择日期");
		mBtnTopRight.setVisibility(View.INVISIBLE);

		sp_selectDay = getIntent().getStringExtra("weekdate");
		editor = sp.edit();
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		//获取当前日期
		nowday = simpleDateFormat.format(new Date());
		sd_yyyy = new SimpleDateFormat("yyyy");
		sd2_dd = new SimpleDateFormat("dd");
		ll = (LinearLayout)findViewById(R.id.ll);
		init();
	}
	private void init() {
		List<String> listDate = getDateList();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for(int i=0;i<listDate.size();i++){
			calendar = new MyCalendar(this);
			calendar.setLayoutParams(params);
			// A string that fails to parse leaves date null and is only logged.
			Date date = null;
			try {
				date = simpleDateFormat.parse(listDate.get(i));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(!"".equals(sp_selectDay)){
				calendar.setDay(sp_selectDay);
			}
			calendar.setTheDay(date);
			calendar.setOnDaySelectListener(this);
			ll.addView(calendar);
		}
	}
	@Override
	public void onDaySelectListener(View view, String date) {
		// Shifts the Sunday-based index to days since Monday: Monday 1→0, Saturday 6→5, Sunday
		// 0→6.
		int number = getWeekByDate(new Date());
		if(number-1>=0){
			number=number-1;
		}else{
			number=6;
		}
		try {
			// Accepts this week's Monday (today minus number days) through its Sunday (today plus
			// 6-number days), except today. Example: on a Wednesday number is 2, so days before
			// Monday are ignored, today shows a toast, and days more than four ahead are ignored.
			// Earlier days of the week give a negative dayxc and pass.
			if(simpleDateFormat.parse(date).getTime()<simpleDateFormat.parse(nowday).getTime()-number*nd){
				return;
			}else if(simpleDateFormat.parse(date).getTime() == simpleDateFormat.parse(nowday).getTime()){
				Toast.makeText(getApplicationContext(), "不可选择今天", Toast.LENGTH_SHORT).show();
				return;
			}else{
				long dayxc = (simpleDateFormat.parse(date).getTime()-simpleDateFormat.parse(nowday).getTime())/nd;
				if(dayxc>6-number){
					return;
				}
			}
		} catch (ParseException e) {
			// On a parse failure the range checks are skipped and the tap is still handled.
			e.printStackTrace();
		}
		if(!"".equals(sp_selectDay)){
			// Clears the colour and label of the cell held in MyCalendar's static view field
			// before the new cell is marked.
			MyCalendar.view.setBackgroundColor(Color.parseColor("#9F7C7C"));
			TextView tv_calendar_day =  (TextView)MyCalendar.view.findViewById(R.id.tv_calendar_day);
			tv_calendar_day.setTextColor(Color.BLACK);
			TextView tv_calendar = (TextView) MyCalendar.view.findViewById(R.id.tv_calendar);
			tv_calendar.setText("");
		}
		String dateDay = date.split("-")[2];
		// Drops the leading zero for days 1–9, e.g. "05" becomes "5".
		if(Integer.parseInt(dateDay)<10){
			dateDay = date.split("-")[2].replace("0", "");
		}
		TextView tv_calendar_day =  (TextView)view.findViewById(R.id.tv_calendar_day);
		TextView tv_calendar = (TextView)view.findViewById(R.id.tv_calendar);
		view.setBackgroundColor(Color.parseColor("#33B5E5"));
		tv_calendar_day.setTextColor(Color.WHITE);
		// Only a tap while selectDay is unset is committed, and finish follows at once, so at most
		// one date is returned per launch.
		if (selectDay == null|| selectDay.equals("")) {
			tv_calendar_day.setText(dateDay);
			tv_calendar.setText("选中");
			selectDay= date;
			editor.putString("dateIn", selectDay);
			editor.commit();
			Intent data = new Intent();
			data.putExtra("weekdate", selectDay);
			data.putExtra("weekweek", getWeek(date));
			setResult(20, data);
			finish();
		}
	}
	public static String getWeek(String sdate) {
		Date date = strToDate(sdate);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		return sdf.format(c.getTime());
	}
	public static Date strToDate(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);
		// This ParsePosition overload returns null instead of throwing when the text does not
		// match.
		Date strtodate = formatter.parse(strDate, pos);
		return strtodate;
	}
	/**
	 * Lists today as "yyyy-MM-dd", with an entry in the previous month when this week's Monday
	 * falls there and one in the next month when its Sunday does. Example: on Thursday the 2nd,
	 * number is 3 and 2-3<1 sets before. On Saturday the 30th of a 30-day month, number is 5 and
	 * 30-5+6=31>30 sets after.
	 */
	@SuppressLint("SimpleDateFormat")
	public List<String> getDateList() {
		boolean before=false;
		boolean after=false;
		
		Calendar cal = Calendar.getInstance();
		int dayNumInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		List<String> list= new ArrayList<String>();
		Date date_=new Date();
		int number = getWeekByDate(date_);
		if(number-1>=0){
			number=number-1;
		}else{
			number=6;
		}
		// Date.getMonth is zero-based, so one is added to get 1–12.
		int nowMon = date_.getMonth()+1;
		String yyyy = sd_yyyy.format(date_);
		String dd = sd2_dd.format(date_);
		if(Integer.parseInt(dd)-number<1){
			before=true;
		}else if(Integer.parseInt(dd)-number+6>dayNumInMonth){
			after=true;
		}
		//如果是9月份
		if(nowMon == 9){
			if(before){
				list.add(yyyy+"-08-"+dd);
			}
			list.add(simpleDateFormat.format(date_));
			if(after){
				list.add(yyyy+"-10-"+dd);
			}
		//如果是10月份
		}else if(nowMon ==10){
			if(before){
				list.add(yyyy+"-09-"+dd);
			}
			list.add(yyyy+"-10-"+dd);
			if(after){
				list.add(yyyy+"-11-"+dd);
			}
		//如果是11月份
		}else if(nowMon ==11){
			if(before){
				list.add(yyyy+"-10-"+dd);
			}
			list.add(yyyy+"-11-"+dd);
			if(after){
				list.add(yyyy+"-12-"+dd);
			}
		//如果是12月份
		}else if(nowMon ==12){
			if(before){
				list.add(yyyy+"-11-"+dd);
			}
			list.add(yyyy+"-12-"+dd);
			if(after){
				// December's next month rolls the year forward, and January's previous month rolls
				// it back.
				list.add((Integer.parseInt(yyyy)+1)+"-01-"+dd);
			}
		//如果是1月份
		}else if(nowMon ==1){
			if(before){
				list.add((Integer.parseInt(yyyy)-1)+"-12-"+dd);
			}
			list.add(yyyy+"-01-"+dd);
			if(after){
				list.add(yyyy+"-02-01");
			}
		}else{
			if(before){
				list.add(yyyy+"-"+getMon(nowMon-1)+"-"+dd);
			}
			list.add(yyyy+"-"+getMon(nowMon)+"-"+dd);
			if(after){
				list.add(yyyy+"-"+getMon(nowMon+1)+"-01");
			}
		}
		return list;
	}
	/**
	 * Zero-pads a month to two digits: 3 gives "03", 11 gives "11".
	 */
	public String getMon(int mon) {
		String month;
		if(mon <10){
			month = "0"+mon;
		}else{
			month = ""+mon;
		}
		return month;
	}
	/**
	 * 根据指定日期获得是星期几
	 */
	public static String getWeekOfDate(Date dt) {
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so w indexes weekDays from 0 to 6.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}
		return weekDays[w];
	}
	
	/**
	 * 以星期日为第一天数组0
	 * 星期一到星期六为1~6
	 */
	public static int getWeekByDate(Date dt) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}
		return w;
	}
}
