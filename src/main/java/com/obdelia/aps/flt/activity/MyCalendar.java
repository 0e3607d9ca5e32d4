/*
 * Renders one month as a grid of day cells and reports taps as yyyy-MM-dd strings through
 * OnDaySelectListener. setTheDay builds the cell list, with leading blanks so the 1st lands under
 * its weekday (Sunday first), inflates the layout and binds the adapter. The adapter colours
 * weekends, marks today, shades the current Monday-to-Sunday week and highlights the day given to
 * setDay. setDay must run before setTheDay, because init hands the adapter the value held at that
 * moment. Context, today's date and the last highlighted cell are static, shared by every
 * instance.
 */
package com.obdelia.aps.flt.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelia.aps.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class MyCalendar extends LinearLayout {

	/**
	 * Set by the adapter to the cell matching the selected day, with positionDay holding that
	 * cell's day number.
	 */
	public static View view;
	public static String positionDay;
	/**
	 * Shared by every instance; each constructor overwrites it, and the static adapter inflates
	 * cells from it.
	 */
	private static Context context;
	private Date theDay;
	private List<String> gvList;
	private OnDaySelectListener callBack;
	/**
	 * Selected day in yyyy-MM-dd form; empty means no cell is highlighted.
	 */
	private String day = "";
	
	static long millisPerDay = 24 * 60 * 60 * 1000;
	@SuppressLint("SimpleDateFormat")
	private static String nowday = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public MyCalendar(Context context) {
		super(context);
		MyCalendar.context = context;
	}
	
	public MyCalendar(Context context,AttributeSet attrs) {
		super(context, attrs);
		MyCalendar.context = context;
	}
	
	public void setDay(String inday) {
		this.day = inday;
	}

	/**
	 * 传入进来的是一个Date型，theDay所在的月会作为初始月展示
	 */
	public void setTheDay(Date dateIn) {
		this.theDay = dateIn;
		init();
	}

	private void init() {
		gvList = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();
		cal.setTime(theDay);
		// Moving to the 1st lets the weekday and month length below be read for the month shown.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// 填充gvList，用于设置gridView。这里面会把"本月1号"之前的空位置填补好
		int tempSum = countNeedHowMuchEmpety(cal);		// 1号之前用空填，补成几个空
		int dayNumInMonth = getDayNumInMonth(cal);		// 现在是多少月，一个月有多少天
		setGvListData(tempSum, dayNumInMonth, cal.get(Calendar.YEAR) + "-" + getMonth(cal.get(Calendar.MONTH)+1));	// 设置gridView上面展示的数据
		
		View view = LayoutInflater.from(context).inflate(R.layout.comm_calendar, this, true);
		
		TextView tv_year =(TextView) view.findViewById(R.id.tv_year);
		// The year label appears only for months in a later year than the current one.
		if(cal.get(Calendar.YEAR)>Calendar.getInstance().get(Calendar.YEAR))
		{
			tv_year.setVisibility(VISIBLE);
			tv_year.setText(cal.get(Calendar.YEAR) + "年");
		}
		TextView tv_month = (TextView)view.findViewById(R.id.tv_month);
		tv_month.setText((theDay.getMonth() + 1) + "");
		
		MyGridView gv = (MyGridView) view.findViewById(R.id.gv_calendar);
		calendarGridViewAdapter gridViewAdapter = new calendarGridViewAdapter(gvList,day);
		gv.setAdapter(gridViewAdapter);
		
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each cell is "yyyy-MM,d"; a blank cell " , " splits into two single spaces and
				// is ignored. Days below 10 are padded, so day 7 yields the year-month part
				// followed by "-07".
				String[] date=((String) ((Adapter) parent.getAdapter()).getItem(position)).split(",");
				String day=date[1];
				if(!" ".equals(day))
				{
				  if (Integer.parseInt(day)< 10) {
					   day="0"+date[1];
					}
				  String choiceDay=date[0]+"-"+day;
				  if(callBack!=null)
				  {
					  callBack.onDaySelectListener(view, choiceDay);
				  }
				}
			}
		});
	}

	/**
	 * 设置gridView获取的数据。这里填充了空白和本月的数据。具体来说，就是纵坐标为前tempSum个数据为“ ”，即空白
	 * @param tempSum 前面空白的数量
	 * @param dayNumInMonth 本月的天数
	 */
	private void setGvListData(int tempSum, int dayNumInMonth, String YM) {
		gvList.clear();
		for (int i = 0; i < tempSum; i++) {         // 1号之前用空填，补成几个空
			// A space on each side of the comma makes split return both parts, each reading as a
			// single space.
			gvList.add(" , ");
		}	

		for (int j = 1; j <= dayNumInMonth; j++) {  // 这个for把本月有的天数填上了
			gvList.add(YM + "," + String.valueOf(j));
		}
	}
	
	private String getMonth(int m) {
		String month="";
		if(m<10)
		{
			// Zero-pads to two digits, so 3 becomes "03", matching the MM part.
			month="0"+m;
		}  
		else
		{
			month=m+"";
		}
		return month;
	}
	
	/**
	 * 返回这个月有几天
	 */
	private int getDayNumInMonth(Calendar cal) {
		int dayActualMax = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		return dayActualMax;
	}
	
	/**
	 * 返回1号之前应该有多少个空，即1号是星期几（星期天为0，没有空）
	 */
	private int countNeedHowMuchEmpety(Calendar cal) {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so a month starting on Wednesday (4)
		// gets 3 blanks and one starting on Sunday gets none.
		int firstDayInWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;     // 这个月1号是星期几，作为空的数量
		return firstDayInWeek;
	}
	
	/**
	 * 根据日期算出 这一周的第几天。  0-6   0表示星期天，1表示星期一，以此类推。
	 */
	public static int getWeekByDate(Date dt) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		// Same shift as above: Sunday 0 through Saturday 6.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;    // 0-6
		if (w < 0) {
			w = 0;
		}
		return w;
	}

	
    public interface  OnDaySelectListener
    {
    	public void onDaySelectListener(View view,String choiceDay); 
    }
	
    public void setOnDaySelectListener(OnDaySelectListener o)
    {
    	callBack=o;
    }
    
	static class calendarGridViewAdapter extends BaseAdapter {
		List<String> gvList;
		String inday;
		
		public calendarGridViewAdapter(List<String> gvList,String inday) {
			this.gvList = gvList;
			this.inday = inday;
		}

		@Override
		public int getCount() {
			return gvList.size();
		}

		@Override
		public String getItem(int position) {
			return gvList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GrideViewHolder holder = null;
			
			if(null==convertView)
			{
				holder=new GrideViewHolder();
				convertView=View.inflate(context, R.layout.common_calendar_gridview_item, null);
				holder.tv=(TextView) convertView.findViewById(R.id.tv_calendar);
				holder.tvDay=(TextView) convertView.findViewById(R.id.tv_calendar_day);
				convertView.setTag(holder);
			}
			else
			{
			    holder=(GrideViewHolder) convertView.getTag();
			}
			
			String[] date=getItem(position).split(",");
			
			holder.tvDay.setText(date[1]);
			// Since the grid starts on Sunday, position%7==0 is the Sunday column and
			// (position+1)%7==0 the Saturday column; both get the weekend colour, blanks included.
			if((((position+1)%7)==0)||((position%7)==0))
			{
				holder.tvDay.setTextColor(Color.parseColor("#339900"));
			}
			
			if(!date[1].equals(" "))
			{
				String day = date[1];
				if (Integer.parseInt(date[1]) < 10) {
					day = "0" + date[1];
				}
				if ((date[0]+"-"+day).equals(nowday)) {
					holder.tvDay.setTextColor(Color.parseColor("#FF6600"));
					holder.tvDay.setTextSize(15);
					holder.tvDay.setText("今天");
				}
				
				int number = getWeekByDate(new Date());
				// Converts to days since Monday, Monday 0 through Sunday 6. For a Wednesday,
				// getWeekByDate gives 3 and number becomes 2.
				if(number - 1 >= 0)// 换算为距本周一的天数：星期一为0
					number = number - 1;
				else  // number=0 星期天，为6
					number = 6;
				try {
					// With number 2, cells earlier than today minus 2 days (this Monday) are
					// greyed on white, cells more than 6-2=4 days after today (past Sunday) are
					// greyed, and the rest of this week gets the shaded background. The day gap is
					// whole days from integer division of milliseconds.
					if(dateFormat.parse(date[0]+"-"+day).getTime() < dateFormat.parse(nowday).getTime()-(number*millisPerDay)) 
					{
						//如果日期早于本周一
						holder.tvDay.setTextColor(Color.parseColor("#999999"));
						convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));  // 背景是不可选的白色
					}
					else if((dateFormat.parse(date[0]+"-"+day).getTime()-dateFormat.parse(nowday).getTime())/millisPerDay > (6-number))
					{
						//如果选定日期大于本周日
						holder.tvDay.setTextColor(Color.parseColor("#999999"));
					}
					else
					{
						//如果日期在本周内
						convertView.setBackgroundColor(Color.parseColor("#9F7C7C"));
					}
				} catch (ParseException e) 
				{
					// A parse failure only logs; the cell keeps the colours set so far.
					e.printStackTrace();
				}
				
				// The selected day overrides the week shading and puts the day number back if the
				// today label was written above.
				if(!"".equals(inday))
                {
                	if((date[0]+"-"+day).equals(inday))
                	{
						convertView.setBackgroundColor(Color.parseColor("#33B5E5"));
						holder.tvDay.setTextColor(Color.WHITE);
						holder.tvDay.setText(date[1]);
						holder.tv.setText("选中");
						// Records the selected cell and its day number in the static fields.
						view = convertView;
						positionDay = date[1];
                	}
                }
			}
		   
  	     return convertView;
		}
	}
	
	static class GrideViewHolder
	{
		TextView tv;
		TextView tvDay;
	}
	
}
