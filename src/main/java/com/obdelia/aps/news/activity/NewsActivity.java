/*
 * Hosts a NewsFragment under a custom title that shows the current airport and terminal, which
 * default to PVG and T1. The title is a TextView with a drawable below it, placed in the inherited
 * centre frame and passed to PopupWindowUtils with the current airport and terminal. When an entry
 * is chosen, onItemClickEnd stores its airport and terminal, shows its text as the title and asks
 * the fragment to run with them. Airport, terminal and title text are saved in onSaveInstanceState
 * and restored in onCreate.
 */
package com.obdelia.aps.news.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseBottomTabActivity;
import com.obdelia.aps.comm.data.PopupWindowItem;
import com.obdelia.aps.news.fragment.NewsFragment;
import com.obdelia.aps.utils.PopupWindowUtils;

/**
 * 新闻主界面
 *
 */
public class NewsActivity extends BaseBottomTabActivity implements PopupWindowUtils.OnPopupWindowItemClickListener {

    /**
     * Defaults used until a saved state or a popup choice replaces them.
     */
    private String curAirport = "PVG";
    private String curTerminal = "T1";
    NewsFragment mContentFrag;

    private TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBtnTopLeft.setVisibility(View.VISIBLE);
        mBtnTopRight.setVisibility(View.INVISIBLE);
        setContentView(R.layout.news_index_frame);

        if (savedInstanceState != null) {
            // Restored before initTitle so the popup is created with the saved airport and
            // terminal.
            curAirport = savedInstanceState.getString("curAirport");
            curTerminal = savedInstanceState.getString("curTerminal");
        }

        // mContentFrag is null on every new instance, so a fresh NewsFragment replaces whatever
        // the frame holds, including one the system restored.
        if (mContentFrag == null) {
            mContentFrag = new NewsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.news_content_frame, mContentFrag).commit();
        }
        initTitle();
        // initTitle always sets the default title text, so a saved title has to be applied after
        // it.
        if (savedInstanceState != null && savedInstanceState.getCharSequence("curTitle") != null) {
            title.setText(savedInstanceState.getCharSequence("curTitle"));
        }
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        mTextTitle.setVisibility(View.INVISIBLE);
        LinearLayout linear = new LinearLayout(this);
        new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        linear.setGravity(Gravity.CENTER);

        title = new TextView(this);
        ViewGroup.LayoutParams titleParams = new ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The dimension is truncated to whole pixels, and the left padding is 2 pixels smaller
        // than the right.
        int padding = Float.valueOf(getResources().getDimension(R.dimen.comm_padding_xl)).intValue();
        title.setPadding(padding - 2, 0, padding, 0);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTextColor(Color.BLACK);
        title.setLayoutParams(titleParams);
        title.setText(R.string.comm_pvg_t1);
        Drawable drawable = getResources().getDrawable(
                R.drawable.comm_catering_arrow);
        // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
        title.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                drawable); // 画在下边
        title.setCompoundDrawablePadding(0);
        linear.addView(title);
        mFrameCenter.addView(linear);
        mFrameCenter.setVisibility(View.VISIBLE);
        PopupWindowUtils popup = new PopupWindowUtils(curAirport, curTerminal,title, this);
        //监听反馈消息
        popup.doPopupWindow(this, 3, 0, 1);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("curAirport", curAirport);
        outState.putString("curTerminal", curTerminal);
        // title is created by initTitle during onCreate, so it is non-null by the time state is
        // saved.
        outState.putCharSequence("curTitle", title.getText());
    }

    /**
     * 返回RightButton中的内容
     */
    public String getRightBtnText()
    {
       return  mBtnTopRight.getText().toString();
    }

    @Override
    public void onItemClickEnd(PopupWindowItem entity) {

        // The choice is kept in these fields so onSaveInstanceState carries it across recreation.
        curAirport = entity.airport;
        curTerminal = entity.terminal;
        title.setText(entity.content);
        mContentFrag.execute(curAirport,curTerminal);
    }
}
