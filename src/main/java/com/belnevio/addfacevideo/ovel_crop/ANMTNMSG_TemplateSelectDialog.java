/*
 * Builds its row of image views in code, with no layout file, each showing the same drawable. The
 * tapped view's zero-based index goes back with RESULT_OK, and the screen closes.
 */
package com.belnevio.addfacevideo.ovel_crop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnevio.addfacevideo.R;

/**
 * Shows the five face templates; a tap hands the chosen index back as "POSITION".
 */
public class ANMTNMSG_TemplateSelectDialog extends Activity {
    private static final int TEMPLATES = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < TEMPLATES; i++) {
            // The listener captures a final copy of i, so each view keeps its own index, 0 to 4.
            final int position = i;
            ImageView template = new ImageView(this);
            template.setImageResource(R.drawable.check1);
            template.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK, new Intent().putExtra("POSITION", position));
                    finish();
                }
            });
            // A width of 0 with weight 1 splits the row evenly among the five views.
            list.addView(template, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        setContentView(list);
    }
}
