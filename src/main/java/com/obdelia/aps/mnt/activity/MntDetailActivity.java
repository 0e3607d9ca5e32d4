/*
 * Shows one category of images for an airport terminal, chosen through intent extras. onCreate
 * starts a single ApiAsyncTask, and the extras become the URL variables. When a valid MntDto
 * arrives, onTaskEnd sets the title, stores the image list in imageUrls and binds a GridView
 * through ImageAdapter. The type read during URL preparation sets both the column count and the
 * cell size. Tapping a cell hands the whole list, serialized with Gson, plus the tapped index to
 * ImagePagerActivity. The task is cancelled before a new one starts and when the activity is
 * destroyed.
 */
package com.obdelia.aps.mnt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.aps.R;
import com.obdelia.aps.mnt.dto.MntDto;
import com.obdelia.aps.utils.ApiAsyncTask;

import java.util.Map;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class MntDetailActivity extends RoboActivity {

    /**
     * Type codes passed in TYPE_EXTRA. Only TYPE_AJK is checked here: it gives one column and
     * square cells, and every other value gives two columns.
     */
    public static final String TYPE_AJK = "AJK";
    public static final String TYPE_TAXI = "TAXI";
    public static final String TYPE_DJK = "DJK";
    public static final String TYPE_ZJK = "ZJK";

    public static final String AIRPORT_EXTRA = "MntDetailActivity.AIRPORT_EXTRA";
    public static final String TERMINAL_EXTRA = "MntDetailActivity.TERMINAL_EXTRA";
    public static final String TYPE_EXTRA = "MntDetailActivity.TYPE_EXTRA";
    public static final String TITLE_EXTRA = "MntDetailActivity.TITLE_EXTRA";
    public static final String VALUE_EXTRA = "MntDetailActivity.VALUE_EXTRA";

    @InjectView(R.id.close)
    private View mCloseBtn;
    /**
     * At most one request is held at a time; cancelMntTask clears it before a replacement is made.
     */
    private ApiAsyncTask<MntDto> mMntTask;
    /**
     * Shared by onTaskEnd, the adapter and the click listener. It stays null until a valid
     * response arrives.
     */
    MntDto.ImageURL[] imageUrls;

    @InjectView(R.id.title)
    private TextView title;

    /**
     * Assigned inside prepareUrlVariables. It is read later by onTaskEnd and getView, so it is
     * null until the task prepares its URL.
     */
    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView, or the request
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mnt_comm_list);

        doMntTask();

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        cancelMntTask();
    }

    public void doMntTask() {

        // Cancels any earlier task first, so two responses never race to fill the grid.
        cancelMntTask();

        mMntTask = new ApiAsyncTask<MntDto>(this, new ApiAsyncTask.OnTaskEventListener<MntDto>() {

            @Override
            public void prepareUrlVariables(Map<String, String> urlVariables) {

                // A missing extra simply puts null into the URL variables map.
                urlVariables.put("airport", getIntent().getStringExtra(AIRPORT_EXTRA));
                urlVariables.put("terminal", getIntent().getStringExtra(TERMINAL_EXTRA));

                type = getIntent().getStringExtra(TYPE_EXTRA);

                urlVariables.put("type", type);
                urlVariables.put("value", getIntent().getStringExtra(VALUE_EXTRA));
            }

            @Override
            public void onTaskBegin() {

            }

            @Override
            public void onTaskEnd(MntDto result) {

                // A response is used only when it is non-null, has empty error text and has an
                // image list. Otherwise the title and grid are left untouched.
                if (result != null && TextUtils.isEmpty(result.error) && result.imageList!=null) {

                    imageUrls = result.imageList;

                    title.setText(result.title);
                    ImageLoader imageLoader = ImageLoader.getInstance();

                    GridView listView = (GridView) findViewById(R.id.gridview);

                    // Both the column count and getView branch on type, so the grid layout and the
                    // cell size stay consistent.
                    if (type!=null &&TYPE_AJK.equals(type)) {
                       listView.setNumColumns(1);
                    }else {
                        listView.setNumColumns(2);
                    }

                    ImageAdapter adapter = new ImageAdapter();
                    adapter.setImageLoader(imageLoader);
                    listView.setAdapter(adapter);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            Gson gson = new Gson();

                            Intent intent = new Intent(MntDetailActivity.this, ImagePagerActivity.class);
                            // The whole list travels as a JSON string, with the tapped index and
                            // the current title alongside. The extra keys are literal strings and
                            // must match what ImagePagerActivity reads.
                            intent.putExtra("ImagePagerActivity.IMAGES_EXTRA", gson.toJson(imageUrls));
                            intent.putExtra("ImagePagerActivity.IMAGE_POSITION", position);
                            intent.putExtra("ImagePagerActivity.TITLE_EXTRA", title.getText());
                            startActivity(intent);
                        }
                    });
                }
            }
        }, getString(R.string.comm_msg_waiting));
        // MntDto.class is the result type declared for this task.
        mMntTask.execute(MntDto.class);
    }

    private void cancelMntTask() {

        if (mMntTask != null) {
            // Nulling the field after cancel lets a later doMntTask or onDestroy skip the
            // already-cancelled task.
            mMntTask.cancel();
            mMntTask = null;
        }
    }

    public class ImageAdapter extends BaseAdapter {

        private ImageLoader imageLoader;

        public void setImageLoader(ImageLoader imageLoader) {

            this.imageLoader = imageLoader;
        }

        @Override
        public int getCount() {

            // Reports zero cells before any response, so the grid shows nothing.
            return imageUrls != null ? imageUrls.length : 0;
        }

        @Override
        public Object getItem(int position) {

            // Clicks do not use this; the listener indexes imageUrls by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView imageView;

            // A recycled cell is reused as is; its layout params and image are reset below.
            if (convertView == null) {
                imageView = (ImageView) getLayoutInflater().inflate(R.layout.mnt_comm_list_item, parent, false);

            } else {
                imageView = (ImageView) convertView;
            }

            if (type!=null && type.equals(TYPE_AJK)) {
                Float scale = getResources().getDisplayMetrics().density;

                // The size is converted from dp to pixels. At density 2.0 an AJK cell is 640 by
                // 640 pixels, and other types get full width by 240 pixels.
                Float height = 320 * scale;
                Float width = 320 * scale;
                AbsListView.LayoutParams param =
                        new AbsListView.LayoutParams(width.intValue(), height.intValue());
                imageView.setLayoutParams(param);
            } else{
                Float scale = getResources().getDisplayMetrics().density;

                Float hight = 120 * scale;
                AbsListView.LayoutParams param =
                        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,hight.intValue());
                imageView.setLayoutParams(param);
            }

            // A null entry gets no load call.
            if (imageUrls!=null && imageUrls[position]!=null) {
                imageLoader.displayImage(imageUrls[position].imageUrl, imageView);
            }

            return imageView;
        }
    }
}
