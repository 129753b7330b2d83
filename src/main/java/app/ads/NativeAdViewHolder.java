/*
 * Fills an ad view inflated from the native ad layout with one NativeAd's headline, body, media,
 * call to action, icon and advertiser. The constructor registers each child view with the
 * NativeAdView by id. bind then writes the ad's assets into those views and attaches the ad. The
 * layout's ids and view types must match the casts used in bind.
 */
package app.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrinor.game.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {
    private NativeAdView adView = null;

    /**
     * Applied to the call-to-action button only when non-null, and only on API 21 and later.
     */
    private Drawable ctaBackground = null;

    /**
     * A color resource id; 0 keeps the layout's text color.
     */
    private int ctaTextColor = 0;

    /**
     * findViewById returns null for an id the layout lacks, which makes bind throw when it uses
     * that view.
     */
    public NativeAdViewHolder(NativeAdView itemView) {
        super(itemView);

        adView = itemView;

        adView.setMediaView(itemView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
    }

    public void bind(Context context, NativeAd ad) {
        Bundle bundle = ad.getExtras();
        // The "social_context" extra is used as the headline in preference to getHeadline().
        if (bundle.containsKey("social_context")) {
            String headline = (String) bundle.get("social_context");
            ((TextView)adView.getHeadlineView()).setText(headline);
        } else if (ad.getHeadline() != null) {
            String headline = ad.getHeadline();
            ((TextView)adView.getHeadlineView()).setText(headline);
        }

        // Media content is set unconditionally, so the layout must contain the media view.
        adView.getMediaView().setMediaContent(ad.getMediaContent());

        if (ad.getBody() != null) {
            String bodyText = ad.getBody();
            // Bodies over 91 characters are cut: a 100-character body becomes its first 91
            // characters plus "...", 94 in all.
            if (bodyText.length() > 91) {
                bodyText = bodyText.substring(0, 91) + "...";
            }
            ((TextView)adView.getBodyView()).setText(bodyText);
        }

        if (ad.getCallToAction() != null) {
            String cta = ad.getCallToAction();
            if (ctaBackground != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((Button) adView.getCallToActionView()).setBackground(ctaBackground);
            }
            if (ctaTextColor != 0) {
                ((Button) adView.getCallToActionView()).setTextColor(context.getResources().getColor(ctaTextColor));
            }
            ((Button) adView.getCallToActionView()).setText(cta);
        }

        // A missing icon collapses its view with GONE, while a missing advertiser uses INVISIBLE
        // and keeps its space.
        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (ad.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView)adView.getAdvertiserView()).setText(ad.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(ad);
    }
}
