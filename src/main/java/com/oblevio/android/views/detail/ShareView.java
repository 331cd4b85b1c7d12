/*
 * A vertical strip of share buttons that posts a text and a URL through an ACTION_SEND text/plain
 * intent. When not in the layout editor, init hides each social button whose app package
 * AppUtils.isPackageEnabled rejects and wires all five buttons to onClick. It also reads
 * sharedText and sharedUrl from XML attributes, which setters can change later. Each social button
 * shares to its provider's package from SocialAdapter, and the more button opens the system
 * chooser.
 */
package com.oblevio.android.views.detail;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblevio.android.R;
import com.oblevio.android.social.SocialAdapter;
import com.oblevio.android.util.AppUtils;

public class ShareView extends LinearLayout implements View.OnClickListener {
    private ImageView vkButton;
    private ImageView facebookButton;
    private ImageView twitterButton;
    private ImageView googlePlusButton;
    private ImageView moreButton;

    private String sharedText;
    private String sharedUrl;

    public String getSharedText() {
        return sharedText;
    }

    public void setSharedText(String sharedText) {
        this.sharedText = sharedText;
    }

    public String getSharedUrl() {
        return sharedUrl;
    }

    public void setSharedUrl(String sharedUrl) {
        this.sharedUrl = sharedUrl;
    }

    public ShareView(Context context) {
        super(context);

        init(null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.view_share, this);

        setOrientation(VERTICAL);

        vkButton = (ImageView) findViewById(R.id.share_vk);
        facebookButton = (ImageView) findViewById(R.id.share_fb);
        twitterButton = (ImageView) findViewById(R.id.share_tw);
        googlePlusButton = (ImageView) findViewById(R.id.share_gp);
        moreButton = (ImageView) findViewById(R.id.share_more);

        // Layout previews skip the package checks, listeners and attribute reading, so the buttons
        // show as inflated there.
        if (!isInEditMode()) {
            vkButton.setVisibility(AppUtils.isPackageEnabled(getContext().getString(R.string.package_name_vk)) ? VISIBLE : GONE);
            facebookButton.setVisibility(AppUtils.isPackageEnabled(getContext().getString(R.string.package_name_fb)) ? VISIBLE : GONE);
            twitterButton.setVisibility(AppUtils.isPackageEnabled(getContext().getString(R.string.package_name_tw)) ? VISIBLE : GONE);
            googlePlusButton.setVisibility(AppUtils.isPackageEnabled(getContext().getString(R.string.package_name_gp)) ? VISIBLE : GONE);

            vkButton.setOnClickListener(this);
            facebookButton.setOnClickListener(this);
            twitterButton.setOnClickListener(this);
            googlePlusButton.setOnClickListener(this);
            moreButton.setOnClickListener(this);

            // Attributes come only from XML inflation; the one-argument constructor passes null
            // and leaves both strings unset.
            if (attrs != null) {
                TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ShareView);

                setSharedText(array.getString(R.styleable.ShareView_sharedText));
                setSharedUrl(array.getString(R.styleable.ShareView_sharedUrl));

                array.recycle();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_vk:
                // The target package comes from SocialAdapter.Provider, separate from the string
                // resources checked for visibility in init.
                share(SocialAdapter.Provider.VKontakte.getPackageName());
                break;
            case R.id.share_fb:
                share(SocialAdapter.Provider.Facebook.getPackageName());
                break;
            case R.id.share_tw:
                share(SocialAdapter.Provider.Twitter.getPackageName());
                break;
            case R.id.share_gp:
                share(SocialAdapter.Provider.GooglePlus.getPackageName());
                break;
            case R.id.share_more:
                // Null selects the chooser branch in share.
                share(null);
                break;
        }
    }

    public void share(String packageName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Text and URL go on two lines in one EXTRA_TEXT; String.format writes a null value as the
        // word null.
        intent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s", sharedText, sharedUrl));
        intent.setType("text/plain");

        // Null or empty means there is no target app, so the user picks one from a chooser titled
        // with the share menu string and an ellipsis.
        if (packageName == null || packageName.isEmpty()) {
            getContext().startActivity(Intent.createChooser(intent, getContext().getString(R.string.menu_action_share) + "…"));
        } else {
            // Otherwise the intent passes through AppUtils.setPackageIfInstalled before it is
            // started.
            getContext().startActivity(AppUtils.setPackageIfInstalled(intent, packageName));
        }
    }
}
