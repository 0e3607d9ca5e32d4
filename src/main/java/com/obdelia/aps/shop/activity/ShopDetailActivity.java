/*
 * Shows one shop's details and coupon list from a Shop passed as JSON in the SHOPDTO_EXTRA intent
 * extra. onCreate decodes it with Gson, fills the header views, the credit-card indicator and the
 * coupon adapter, and wires the open and close buttons to a sliding panel. onTelCall offers to
 * dial the listed numbers, and onBackPressed closes the panel before leaving the screen.
 */
package com.obdelia.aps.shop.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.shop.adapter.ShopCouponAdapter;
import com.obdelia.aps.shop.dto.ShopIndexDto;

import roboguice.inject.InjectView;

public class  ShopDetailActivity extends BaseActivity {
	
	@InjectView(R.id.shop_list)
	private ListView mShopList;
	@InjectView(R.id.empty)
	private TextView mEmpty;
	@InjectView(R.id.shop_panel)
	private LinearLayout mShopPanel;
	@InjectView(R.id.shop_btn_open)
	private TextView mShopBtnOpen;
	@InjectView(R.id.shop_btn_close)
	private TextView mShopBtnClose;
	
	/**
	 * Intent extra key; the caller must put the Shop serialized as JSON under it, because onCreate
	 * reads every displayed field from that string.
	 */
	public static final String SHOPDTO_EXTRA="ShopDetailActivity.SHOPDTO_EXTRA";
	ShopIndexDto.Shop shop;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail);
		
		Gson gson = new Gson();
		// Decoded once here; onTelCall later reads the phone text from the view rather than from
		// shop.
		shop = gson.fromJson(getIntent().getStringExtra(SHOPDTO_EXTRA), ShopIndexDto.Shop.class);
		
		mBtnTopLeft.setVisibility(View.VISIBLE);
		
		mBtnTopRight.setVisibility(View.INVISIBLE);
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		ImageView image = (ImageView)findViewById(R.id.shop_ico);
		
		TextView shopMain = (TextView)findViewById(R.id.shop_main);
		TextView shopLocalcation = (TextView)findViewById(R.id.shop_location);
		TextView shopHours = (TextView)findViewById(R.id.shop_hours);
		
		TextView shopCardText = (TextView)findViewById(R.id.shop_card_text);
		ImageView shopCardIco = (ImageView)findViewById(R.id.shop_card_ico);
		
		TextView shopTel = (TextView) findViewById(R.id.shop_tel);
		
		mTextTitle.setText(shop.shopName);
		imageLoader.displayImage(shop.picture, image);
		shopMain.setText(getString(R.string.shop_main)+shop.mainTrade);
		shopHours.setText(getString(R.string.shop_hours)+shop.saleTime);
		// Without a phone number, the phone row is disabled and shop_tel is left unset.
		if (TextUtils.isEmpty(shop.tel)) {
			findViewById(R.id.shop_tel_div).setEnabled(false);
		} else{
			shopTel.setText(shop.tel);
		}
		
		String positionStr="";
		if ("SHA".equals(shop.airport)) {
			positionStr += getString(R.string.news_name_hq);
		}else{
			positionStr +=  getString(R.string.news_name_hq);
		}
		positionStr+= shop.terminal +"-";
		shopLocalcation.setText(getString(R.string.shop_location)+shop.address);
		
		// Only the exact string "Y" marks card acceptance; any other value, including null, shows
		// the gray disabled icon.
		if ("Y".equals(shop.creditCard)) {
			shopCardText.setTextColor(this.getResources().getColor(R.color.green));
			shopCardText.setText(R.string.shop_card);
			shopCardIco.setImageDrawable(this.getResources().getDrawable(R.drawable.shop_details_creditcard));
		}else{
			shopCardText.setTextColor(this.getResources().getColor(R.color.gray));
			shopCardText.setText(R.string.shop_card_no);
			shopCardIco.setImageDrawable(this.getResources().getDrawable(R.drawable.shop_details_creditcard_dis));
		}
		
		mShopBtnOpen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPanel();

			}
		});
	
		mShopBtnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePanel();

			}
		});
		
		ShopCouponAdapter sAdapter = new ShopCouponAdapter(ShopDetailActivity.this);
		sAdapter.setImageLoader(imageLoader);

		// The empty hint shows when the discount array is missing or has zero entries; coupons are
		// added before the adapter is attached to the list.
		if (shop != null && shop.discountList != null) {
			if (shop.discountList.length>0) {
				showEmptyHint(false);
			}else{
				showEmptyHint(true);
			}
			for(ShopIndexDto.Coupon mdfa : shop.discountList){
				sAdapter.add(mdfa);
			}
		} else{
			showEmptyHint(true);
		}
		mShopList.setAdapter(sAdapter);

		// Pauses image loading during flings but not during touch scrolls.
		PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, false, true);
		mShopList.setOnScrollListener(listener);
		
		// The new-coupon badge needs hasNewDiscount to be the string "true"; this code only ever
		// makes it visible.
		if (shop != null && "true".equals(shop.hasNewDiscount)) {
			findViewById(R.id.shop_coupon_new).setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Click handler that reads numbers from the shop_tel view. Text holding several numbers joined
	 * by the ideographic comma splits into a chooser that dials the tapped entry, while a single
	 * number gets a call/cancel confirmation. Both use the DIAL action, which opens the dialer
	 * with the number instead of placing the call.
	 */
	public void onTelCall(View view){
		final TextView phone = (TextView) findViewById(R.id.shop_tel);
		if (!TextUtils.isEmpty(phone.getText())) {
			final String[] phones = phone.getText().toString().split("、");
			if (phones!=null && phones.length>1) {
				new AlertDialog.Builder(ShopDetailActivity.this)
			.setItems(phones,new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which){
				    	Intent intent = new Intent();
		        		intent.setAction("android.intent.action.DIAL");
		        		intent.setData(Uri.parse("tel:"+phones[which]));
		        		startActivity(intent);
				     } 
				}).setCancelable(false)
		    	.setNegativeButton(getString(R.string.srv_phone_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
			} else{
				new AlertDialog.Builder(ShopDetailActivity.this)
				.setMessage(phone.getText())
		        .setCancelable(false)
		        .setPositiveButton(getString(R.string.srv_phone_call), new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int id) {
		        		Intent intent = new Intent();
		        		intent.setAction("android.intent.action.DIAL");
		        		intent.setData(Uri.parse("tel:"+phone.getText()));
		        		startActivity(intent);
		        		}
		        		})
		        .setNegativeButton(getString(R.string.srv_phone_cancel), new DialogInterface.OnClickListener() {
		                       public void onClick(DialogInterface dialog, int id) {
		                                dialog.cancel();
		                       }
		                })
		                .show();
			}
		}
	}
	
	
	/**
	 * Made visible before animating so the show animation plays on a visible view.
	 */
	private void showPanel() {
		// 加载动画
		Animation animation = AnimationUtils.loadAnimation(ShopDetailActivity.this, R.anim.comm_panel_show);
		mShopPanel.setVisibility(View.VISIBLE);
		// 在面板上播放动画
		mShopPanel.startAnimation(animation);
	}

	/**
	 * The panel stays visible during the hide animation and is set to GONE only when the animation
	 * ends, so it slides out instead of vanishing at once.
	 */
	private void hidePanel() {
		Animation animation = AnimationUtils.loadAnimation(ShopDetailActivity.this, R.anim.comm_panel_hide);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mShopPanel.setVisibility(View.GONE);
			}
		});
		mShopPanel.startAnimation(animation);

	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
	@Override
	public void onBackPressed() {

		// Back first closes an open panel and consumes the press; the press is passed on only when
		// the panel is not visible.
		if (mShopPanel.getVisibility() == View.VISIBLE) {
			hidePanel();
			return;
		}
		super.onBackPressed();
	}
	
	/**
	 * true shows the empty-list hint; false removes it from the layout.
	 */
	private void showEmptyHint(boolean bool){
    	
    	if (bool) {
			mEmpty.setVisibility(View.VISIBLE);
		}else{
			mEmpty.setVisibility(View.GONE);
		}
    }
	
}
