package com.sydalor.momentdiary.shop.sticker;

import android.os.Bundle;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.SimpleHeaderUIActivity;

/**
 * The sticker shop. Its items come from the shop's catalogue, which this build cannot fetch, so it
 * tells the user that there is nothing on offer.
 */
public class StickerShopActivity extends SimpleHeaderUIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.shop_activity);
        super.onCreate(savedInstanceState);
        setTitleText(R.string.shop_sticker_title);
        ((TextView) findViewById(R.id.shopMsgTxt)).setText(R.string.shop_sticker_msg_no_item);
    }
}
