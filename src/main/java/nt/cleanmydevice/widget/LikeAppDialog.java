package nt.cleanmydevice.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.text.BidiFormatter;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nt.cleanmydevice.R;
import nt.cleanmydevice.utils.ConfirmUtil;
import nt.cleanmydevice.utils.SpUtil;

/**
 * Rating dialog that shows junk cleaned and days since install, and fills stars up to the one
 * tapped.
 */
public class LikeAppDialog {
  private Activity activity;
  private AlertDialog alert;

  public LikeAppDialog(Activity activity) {
    this.activity = activity;
  }

  public void showDialogRate() {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    View view = activity.getLayoutInflater().inflate(R.layout.dialog_like_app, null);

    ImageView imgLike1 = view.findViewById(R.id.img_like_1);
    ImageView imgLike2 = view.findViewById(R.id.img_like_2);
    ImageView imgLike3 = view.findViewById(R.id.img_like_3);
    ImageView imgLike4 = view.findViewById(R.id.img_like_4);
    ImageView imgLike5 = view.findViewById(R.id.img_like_5);
    TextView lblInfoJunk = view.findViewById(R.id.lbl_info_junk);
    TextView lblInfoDay = view.findViewById(R.id.lbl_info_day);

    long totalJunk = SpUtil.getInstance().getLong("TOTAL_JUNK_CLEAN", 0);
    String data = BidiFormatter.getInstance().unicodeWrap(Formatter.formatFileSize(activity, totalJunk));
    String dateInstall = SpUtil.getInstance().getString("DATE_TIME_INSTALL", "");
    String dateCurrent = Utils.getCurrentDate("yy/MM/dd HH:mm:ss");
    // Same pattern as the current-date string, so both parse to comparable dates.
    SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
    // With no stored install date, the dialog shows 1 day.
    if (dateInstall == null || dateInstall.equals("")) {
      lblInfoDay.setText(String.format("Your mobile has been optimized for %d day", 1));
    } else {
      try {
        Date tmpDateInstall = sdf.parse(dateInstall);
        Date tmpDateCurrent = sdf.parse(dateCurrent);

        long diff = tmpDateCurrent.getTime() - tmpDateInstall.getTime();
        // Integer division truncates partial days, and abs keeps a clock set back from going
        // negative. For example, 36 hours gives 1. Values 0 and 1 both show the singular "1 day".
        int days = (int) Math.abs(diff / (24 * 60 * 60 * 1000));
        if (days > 1) {
          lblInfoDay.setText(String.format("Your mobile has been optimized for %d days", days));
        } else {
          lblInfoDay.setText(String.format("Your mobile has been optimized for %d day", 1));
        }
      } catch (ParseException e) {
        lblInfoDay.setText(String.format("Your mobile has been optimized for %d day", 1));
      }
    }
    lblInfoJunk.setText(String.format("We've helped save space for %s", data));

    imgLike1.setOnClickListener(v -> {
      processImage(0, imgLike1, imgLike2, imgLike3, imgLike4, imgLike5);
      ConfirmUtil.toastMessage(activity, "Thanks for rating");
    });
    imgLike2.setOnClickListener(v -> {
      processImage(1, imgLike1, imgLike2, imgLike3, imgLike4, imgLike5);
      ConfirmUtil.toastMessage(activity, "Thanks for rating");
    });
    imgLike3.setOnClickListener(v -> {
      processImage(2, imgLike1, imgLike2, imgLike3, imgLike4, imgLike5);
      ConfirmUtil.toastMessage(activity, "Thanks for rating");
    });
    imgLike4.setOnClickListener(v -> {
      processImage(3, imgLike1, imgLike2, imgLike3, imgLike4, imgLike5);
      ConfirmUtil.toastMessage(activity, "Thanks for rating");
    });
    imgLike5.setOnClickListener(v -> {
      // The fifth star opens the store listing instead of showing a toast, where an app can.
      processImage(4, imgLike1, imgLike2, imgLike3, imgLike4, imgLike5);

      Uri uri = Uri.parse("market://details?id=magic.easy.clean");
      try {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
      } catch (ActivityNotFoundException e) {
        ConfirmUtil.toastMessage(activity, "Thanks for rating");
      }
    });

    alert = builder.create();
    alert.setView(view);
    alert.show();
  }

  private void processImage(int index, ImageView... views) {
    for (int i=0; i < views.length; i++) {
      // Stars up to and including index are filled. For example, index 2 fills the first three.
      if (index >= i) {
        views[i].setImageResource(R.drawable.ic_star_yellow);
      } else {
        views[i].setImageResource(R.drawable.ic_star_border);
      }
    }

    // The 300 ms delay lets the filled stars show before the dialog closes.
    new Handler().postDelayed(() -> {
      if (alert != null) {
        alert.dismiss();
      }
    }, 300);
  }
}
