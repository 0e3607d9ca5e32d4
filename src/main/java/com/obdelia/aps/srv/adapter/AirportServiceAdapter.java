/*
 * Fills one list row per airport service with its title and a picture fetched by URL. Each bind
 * first sets a bundled placeholder bitmap on the icon and then asks the image loader for the
 * item's picture. setImageLoader must be called before the list draws any row, because getView
 * uses the loader every time.
 */
package com.obdelia.aps.srv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.aps.R;
import com.obdelia.aps.srv.dto.AirportServiceDto;

public class AirportServiceAdapter extends ArrayAdapter<AirportServiceDto.Service> {
  private ImageLoader imageLoader;

  public AirportServiceAdapter(Context context) {
    super(context, 0);
  }

  public void setImageLoader(ImageLoader imageLoader) {
    this.imageLoader = imageLoader;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A new row is inflated only when the list has no recycled row to reuse; a reused row has its
    // text and icon overwritten below.
    if(convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.srv_comm_list_item2, null);
    }

    TextView txt = (TextView) convertView.findViewById(R.id.text1);
    txt.setText(getItem(position).title);

    ImageView ico = (ImageView) convertView.findViewById(R.id.ico1);
    Bitmap b = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.comm_content_picture);
    ico.setImageBitmap(b);
    imageLoader.displayImage(getItem(position).pictureUrl, ico);

    return convertView;
  }
}
