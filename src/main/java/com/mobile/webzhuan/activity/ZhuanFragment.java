/*
 * Builds a list screen from a JSON-array setting. An entry whose title is "title" supplies the
 * header text, and every other entry becomes an inflated card with a rounded Glide image, a title
 * and a tap that opens its url through UriUtil. onCreateView finds the container and header, wires
 * the back and contact buttons, and then calls showFindSettings, which relies on those views. The
 * card whose url is "ttRewardNoLimit" is also kept in videoView, videoStr and videoItem.
 */
package com.mobile.webzhuan.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mobile.ezsyloginWeb.R;
import com.mobile.webzhuan.manager.ParamSettingsManager;
import com.mobile.webzhuan.util.ContactUtil;
import com.mobile.webzhuan.util.DisplayUtil;
import com.mobile.webzhuan.util.UriUtil;
import com.mobile.webzhuan.view.GlideRoundTransform;
import com.mobile.webzhuan.view.SingleClickListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class ZhuanFragment extends BaseFragment{

    private View rootView;
    private TextView titleView;
    LinearLayout itemContainer;
    /**
     * Together with videoView and videoItem, this is set only in showFindSettings. If several
     * entries use "ttRewardNoLimit", the last one wins.
     */
    private String videoStr;
    private TextView videoView;
    private View videoItem;


    private void showFindSettings(){
        if(!TextUtils.isEmpty(ParamSettingsManager.getInstance().getFindSettings())){
            // getString throws when a key is missing. The exception ends the loop, so cards added
            // before the bad entry stay and the rest are dropped without notice.
            try {
                final JSONArray jsonArray = new JSONArray(ParamSettingsManager.getInstance().getFindSettings());
                for (int i = 0;i<jsonArray.length();i++){
                    // The match ignores case, so "Title" also counts. If several header entries
                    // exist, the last desc is shown.
                    if(jsonArray.getJSONObject(i).getString("title").equalsIgnoreCase("title")){
                        titleView.setText(jsonArray.getJSONObject(i).getString("desc"));
                    }else{
                        // Inflated without a parent, so the width and margins come from
                        // layoutParams passed to addView.
                        final View item = LayoutInflater.from(getActivity()).inflate(R.layout.find_item,null);
                        ImageView imageView = item.findViewById(R.id.find_img);
                        final TextView titleText = item.findViewById(R.id.today_item_title);

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        // 8dp above and below each card, converted to pixels for this screen's
                        // density.
                        layoutParams.setMargins(0, DisplayUtil.dip2px(getContext(),8),0,DisplayUtil.dip2px(getContext(),8));


                        final String url = jsonArray.getJSONObject(i).getString("url");
                        if("ttRewardNoLimit".equals(url)) {
                            videoView = titleText;
                            videoStr = jsonArray.getJSONObject(i).getString("title");
                            videoItem = item;
                            // Every lowercase "s" becomes "5", so a stored "s秒" shows as "5秒".
                            // This title is plain text, unlike the Html-parsed titles of the other
                            // cards, and the unchanged text stays in videoStr.
                            titleText.setText(videoStr.replace("s", "5"));
                        } else {
                            titleText.setText(Html.fromHtml(jsonArray.getJSONObject(i).getString("title")));
                        }


                        final SimpleTarget simpleTarget = new SimpleTarget<Drawable>() {
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                            }
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                // Each target captures its own card's image view, so results from
                                // several loads never cross between cards.
                                imageView.setImageDrawable(resource);
                            }
                        };

                        // Glide.with(this) ties the request to the fragment's lifecycle; 5 is the
                        // corner value passed to GlideRoundTransform.
                        Glide.with(this).load(jsonArray.getJSONObject(i).getString("img")).apply(RequestOptions.bitmapTransform(new GlideRoundTransform(getContext(), 5))).into(simpleTarget);

                        item.setOnClickListener(new SingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                // url is captured per card, so each tap opens its own entry's
                                // address.
                                UriUtil.gotoUri(getContext(),url,0);
                            }
                        });

                        itemContainer.addView(item,layoutParams);
                    }
                }

            }catch (Exception e){}
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_find, null);
        itemContainer = rootView.findViewById(R.id.today_main);
        titleView = rootView.findViewById(R.id.title);


        View back = rootView.findViewById(R.id.question_back);
        back.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Finishes the whole host activity rather than popping this fragment.
                getActivity().finish();
            }
        });


        ImageView contactUs = rootView.findViewById(R.id.contact_us);
        // mutate() keeps the white tint from spreading to other users of the same drawable
        // resource.
        Drawable drawable = DrawableCompat.wrap(contactUs.getDrawable().mutate());
        DrawableCompat.setTint(drawable, getResources().getColor(R.color.white));
        contactUs.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ContactUtil.contactUs(getContext());
            }
        });

        // Has to run after itemContainer and titleView are found, because showFindSettings writes
        // into both.
        showFindSettings();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
