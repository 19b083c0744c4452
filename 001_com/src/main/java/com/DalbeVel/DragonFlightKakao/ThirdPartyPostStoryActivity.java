package com.DalbeVel.DragonFlightKakao;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The story screen that Kakao's startPostStoryActivity opens: it shows the message and image it
 * was started with; the post button sends them through Kakao, whose answer goes to the handler
 * that kakaoPostStory gave, and closes the screen.
 */
public class ThirdPartyPostStoryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_post_story_activity);

        // Kept final so the click listener posts exactly the message and image shown on screen.
        final String message = getIntent().getStringExtra("message");
        final Bitmap image = getIntent().getParcelableExtra("image");

        ((TextView)findViewById(R.id.base_post_story_activity_tv_title)).setText(message);
        ((ImageView)findViewById(R.id.base_post_story_activity_iv_thumbnail)).setImageBitmap(image);
        ((Button)findViewById(R.id.base_post_story_activity_btn_post)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KakaoManager.getKakaoInstance().postStory(message, image);
                // The screen closes right after handing off the post, without waiting for Kakao's
                // answer.
                finish();
            }
        });
    }
}
