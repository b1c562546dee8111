/*
 * Splash screen built on ViewDesign's life cycle: the constructors run initialize, which creates
 * the widget holder (TalbeniaView), then the settings holder (TalbeniaData), then the click
 * handlers (Listeners). Every attach runs onCreate, which lays out those same widgets again. The
 * screen shows the app icon, name and version in the middle, or a full-size image instead. At the
 * bottom it shows either a policy text with an agree button or two ad-consent buttons, chosen by a
 * boolean stored under FIRST_KEY in the default SharedPreferences. TalbeniaData writes texts,
 * colors and images straight into the widgets, and setCallback replays a stored consent choice
 * once that flag is false.
 */
package com.talbenia.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbenia.ads.TalbeniaAds;
import com.talbenia.lib.R;
import com.talbenia.sdk.Helper;
import com.talbenia.sdk.Theme;

public class FlatSplash extends ViewDesign
{
    /**
     * Holds the policy texts, links, consent value and callback, and writes text, color and image
     * changes into the widgets of the owning splash. It can only be built after that splash's
     * view() exists.
     */
    public static class TalbeniaData extends com.talbenia.data.TalbeniaData
    {
        /**
         * Consent value replayed by setCallback; it is compared with TalbeniaAds.CONSENT_YES and
         * CONSENT_NO, and any other value replays nothing.
         */
        int consent;
        Callback callback;
        /**
         * Label texts; updateLabels renders nothing until langPolicy, langEula and langPrivacy are
         * all non-null.
         */
        String langEula;
        private String langPolicy;
        String langPrivacy;
        /**
         * Link targets for the two labels; a null or invalid URL leaves that label as plain text.
         */
        String urlEula;
        String urlPrivacy;
        private FlatSplash splash;
        private Context context;

        /**
         * Hides the image view so the icon, name and version show by default, then paints the
         * primary dark color. XML is applied only when Theme.available accepts the attributes;
         * without it the three label texts stay null and the policy text stays empty until all
         * three lang setters are called.
         */
        private TalbeniaData(FlatSplash splash, AttributeSet attrs, int defStyleAttr)
        {
            this.splash = splash;
            this.context = splash.getContext();
            splash.view().splashImage.setVisibility(View.GONE);
            setSplashColor(Theme.getColorPrimaryDark(context));
            if (Theme.available(attrs, defStyleAttr))
                applyXml(attrs, defStyleAttr);
        }

        private void updateLabels()
        {
            // Returns early while any label text is missing, so the setters can be called in any
            // order and only the call that completes the set renders the text.
            if (langPolicy == null || langEula == null || langPrivacy == null)
                return;
            // A label becomes an HTML anchor only when its URL passes URLUtil.isValidUrl;
            // otherwise the bare label is used.
            String eula = urlEula != null && URLUtil.isValidUrl(urlEula) ?
                    "<a href=\"" + urlEula + "\">" + langEula + "</a>" : langEula;
            String privacy = urlPrivacy != null && URLUtil.isValidUrl(urlPrivacy) ?
                    "<a href=\"" + urlPrivacy + "\">" + langPrivacy + "</a>" : langPrivacy;
            // Every [EULA] in the template is replaced first, then every [PRIVACY] in that result.
            // For example, template "Read [EULA] and [PRIVACY]" with label "Terms" and a valid URL
            // u, and label "Privacy" with no URL, gives "Read <a href="u">Terms</a> and Privacy".
            eula = langPolicy.replace("[EULA]", eula);
            privacy = eula.replace("[PRIVACY]", privacy);
            // The string is parsed as HTML so the anchors become links for the policy view's
            // movement method.
            splash.view().policy.setText(Helper.fromHtml(privacy));
        }

        private void applyXml(AttributeSet attrs, int defStyleAttr)
        {
            Theme theme = new Theme(context, attrs, defStyleAttr,
                    R.styleable.FlatSplash, R.styleable.FlatSplash_flatSplash);
            // Color is applied before the image, so setSplashImage can still clear the panel
            // backgrounds to transparent afterwards.
            setSplashColor(theme.getColor(R.styleable.FlatSplash_splashColor, Theme.getColorPrimaryDark(context)));
            if (theme.hasValue(R.styleable.FlatSplash_splashImage))
                setSplashImage(theme.getResourceId(R.styleable.FlatSplash_splashImage, 0));
            if (theme.hasValue(R.styleable.FlatSplash_urlEula))
                setUrlEula(theme.getString(R.styleable.FlatSplash_urlEula));
            if (theme.hasValue(R.styleable.FlatSplash_urlPrivacy))
                setUrlPrivacy(theme.getString(R.styleable.FlatSplash_urlPrivacy));
            // Consent defaults to the last stored choice from TalbeniaAds.lastConsent. An XML
            // value of CONSENT_ASK also falls back to that stored choice, and any other XML value
            // is used as is.
            int lastConsent = TalbeniaAds.lastConsent(context);
            int consent = theme.getInt(R.styleable.FlatSplash_consent, lastConsent);
            setConsent(consent != TalbeniaAds.CONSENT_ASK ? consent : lastConsent);
            // The label setters run in this order, so the first two return early inside
            // updateLabels and setLangPrivacy renders the finished text; library strings are the
            // defaults.
            setLangPolicy(theme.getString(R.styleable.FlatSplash_langPolicy, context.getString(R.string.flat_splash_policy)));
            setLangEula(theme.getString(R.styleable.FlatSplash_langEula, context.getString(R.string.flat_splash_eula)));
            setLangPrivacy(theme.getString(R.styleable.FlatSplash_langPrivacy, context.getString(R.string.flat_splash_privacy)));
            setLangAgree(theme.getString(R.styleable.FlatSplash_langAgree, context.getString(R.string.flat_splash_agree)));
            setLangPersonalizedAds(theme.getString(R.styleable.FlatSplash_langPersonalizedAds, context.getString(R.string.flat_splash_personalized_ads)));
            setLangNonPersonalizedAds(theme.getString(R.styleable.FlatSplash_langNonPersonalizedAds, context.getString(R.string.flat_splash_non_personalized_ads)));
            // Releases the attribute data; no theme value may be read after this call.
            theme.recycle();
        }

        /**
         * Stores the callback. When the flag under getFirstKey() is false, it calls the matching
         * consent button's listener directly, passing that button as the view, exactly as a click
         * would. While the flag is true or missing, or consent matches neither constant, only the
         * callback is stored. It uses splash.listeners, so it must not run before initialize has
         * finished.
         */
        public void setCallback(Callback callback)
        {
            this.callback = callback;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            if (prefs.getBoolean(getFirstKey(), true))
                return;
            // After the first run, replay the stored consent choice
            switch (consent)
            {
                case TalbeniaAds.CONSENT_YES:
                    splash.listeners.personalizedAdsListener.onClick(splash.view().personalizedAds);
                    break;
                case TalbeniaAds.CONSENT_NO:
                    splash.listeners.nonPersonalizedAdsListener.onClick(splash.view().nonPersonalizedAds);
                    break;
            }
        }

        /**
         * Sets the consent choice replayed by {@link #setCallback(Callback)} once the policy was accepted.
         *
         * @param consent 1 for personalized ads, 2 for non personalized ads
         */
        public void setConsent(int consent)
        {
            this.consent = consent;
        }

        /**
         * Sets the agree button's text directly; this text is not part of the policy template.
         */
        public void setLangAgree(String agree)
        {
            splash.view().agree.setText(agree);
        }

        public void setLangEula(String eula)
        {
            this.langEula = eula;
            updateLabels();
        }

        /**
         * @param label Text of the <i>NON PERSONALIZED ADS</i> button
         */
        public void setLangNonPersonalizedAds(String label)
        {
            splash.view().nonPersonalizedAds.setText(label);
        }

        /**
         * @param label Text of the <i>PERSONALIZED ADS</i> button
         */
        public void setLangPersonalizedAds(String label)
        {
            splash.view().personalizedAds.setText(label);
        }

        /**
         * Template for the policy text, rendered with [EULA] and [PRIVACY] replaced by the two
         * labels.
         */
        public void setLangPolicy(String policy)
        {
            this.langPolicy = policy;
            updateLabels();
        }

        public void setLangPrivacy(String privacy)
        {
            this.langPrivacy = privacy;
            updateLabels();
        }

        /**
         * Paints the splash and both bottom panels; called after setSplashImage(int), it makes the
         * panels opaque again.
         */
        public void setSplashColor(int splashColor)
        {
            splash.setBackgroundColor(splashColor);
            splash.view().policyWrapper.setBackgroundColor(splashColor);
            splash.view().consentWrapper.setBackgroundColor(splashColor);
        }

        /**
         * Swaps the centered icon, name and version for the full-size image and clears both panel
         * backgrounds so the image shows behind them.
         */
        public void setSplashImage(int splashImage)
        {
            splash.view().splashImage.setVisibility(View.VISIBLE);
            splash.view().splashWrapper.setVisibility(View.GONE);
            splash.view().splashImage.setImageResource(splashImage);
            splash.view().policyWrapper.setBackgroundColor(Color.TRANSPARENT);
            splash.view().consentWrapper.setBackgroundColor(Color.TRANSPARENT);
        }

        /**
         * You can use this method to customize the splash image.
         *
         * @param splashImage The drawable used in splash image view
         */
        public void setSplashImage(Drawable splashImage)
        {
            // Unlike the resource overload, this one leaves the panel backgrounds as they are.
            splash.view().splashImage.setVisibility(View.VISIBLE);
            splash.view().splashWrapper.setVisibility(View.GONE);
            splash.view().splashImage.setImageDrawable(splashImage);
        }

        public void setUrlEula(String urlEula)
        {
            // Changing a URL re-renders the policy text, which does nothing until all three label
            // texts are set.
            this.urlEula = urlEula;
            updateLabels();
        }

        public void setUrlPrivacy(String urlPrivacy)
        {
            this.urlPrivacy = urlPrivacy;
            updateLabels();
        }
    }

    /**
     * Creates the widgets once per splash. onCreate adds these same instances on every attach, so
     * what TalbeniaData wrote into them survives detach and reattach.
     */
    public static class TalbeniaView extends com.talbenia.view.TalbeniaView
    {
        private TextView appName;
        private TextView appVersion;
        private ImageView appIcon;
        private Button agree;
        Button nonPersonalizedAds;
        Button personalizedAds;
        private Context context;
        LinearLayout consentWrapper;
        LinearLayout policyWrapper;
        private LinearLayout splashWrapper;
        private ImageView splashImage;
        private TextView policy;

        /**
         * Only creates the widgets; sizes, colors, listeners and nesting are all set in
         * FlatSplash.onCreate.
         */
        private TalbeniaView(FlatSplash splash)
        {
            context = splash.getContext();
            splashWrapper = new LinearLayout(context);
            appIcon = new ImageView(context);
            appName = new TextView(context);
            appVersion = new TextView(context);
            splashImage = new ImageView(context);
            policyWrapper = new LinearLayout(context);
            policy = new TextView(context);
            agree = new Button(context);
            consentWrapper = new LinearLayout(context);
            personalizedAds = new Button(context);
            nonPersonalizedAds = new Button(context);
        }

        public Button getAgree()
        {
            return agree;
        }

        public ImageView getAppIcon()
        {
            return appIcon;
        }

        public TextView getAppName()
        {
            return appName;
        }

        public TextView getAppVersion()
        {
            return appVersion;
        }

        public LinearLayout getConsentWrapper()
        {
            return consentWrapper;
        }

        public Button getNonPersonalizedAds()
        {
            return nonPersonalizedAds;
        }

        public Button getPersonalizedAds()
        {
            return personalizedAds;
        }

        public TextView getPolicy()
        {
            return policy;
        }

        public LinearLayout getPolicyWrapper()
        {
            return policyWrapper;
        }

        /**
         * You can use this method to customize the splash image, grabbing the imageview.
         *
         * @return The image view used as splash image
         */
        public ImageView getSplashImage()
        {
            return splashImage;
        }

        /**
         * You can use this method to customize the splash layout, grabbing the container layout.
         *
         * @return The layout used as splash view
         */
        public LinearLayout getSplashWrapper()
        {
            return splashWrapper;
        }
    }

    /**
     * This interface is notified of user interaction on FlatSplash.
     */
    public interface Callback
    {
        /**
         * Callback issued after user touches the <i>AGREE</i> button.
         */
        void onAgree();

        /**
         * Callback issued for user consent.
         *
         * @param consent Your application may handle user consent to personalize ads
         */
        void onConsent(boolean consent);

        /**
         * Callback issued when clicking end user license agreement.
         *
         * @param title Label of the agreement
         * @param url   Address of the agreement
         */
        void onEula(String title, String url);

        /**
         * Callback issued when clicking privacy policy.
         *
         * @param title Label of the privacy policy
         * @param url   Address of the privacy policy
         */
        void onPrivacy(String title, String url);
    }

    /**
     * Key in the default SharedPreferences; a missing value counts as true, which shows the policy
     * panel and hides the consent panel.
     */
    private static final String FIRST_KEY = FlatSplash.class.getName() + ".first";
    /**
     * Set in initialize, which ViewDesign's constructor calls before this class's field
     * initializers would run. These fields must stay without initializers, or those initializers
     * would overwrite the values.
     */
    TalbeniaData data;
    TalbeniaView view;
    private Listeners listeners;

    public FlatSplash(Context context)
    {
        super(context);
    }

    public FlatSplash(Context context, int defStyleAttr)
    {
        super(context, defStyleAttr);
    }

    public FlatSplash(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    static String getFirstKey()
    {
        return FIRST_KEY;
    }

    public TalbeniaData data()
    {
        return data;
    }

    public TalbeniaView view()
    {
        return view;
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyleAttr)
    {
        setBackgroundColor(Theme.getColorPrimaryDark(getContext()));
        // The widgets come before the data because TalbeniaData's constructor writes into view();
        // the listeners come last and are first needed by onCreate or setCallback.
        view = new TalbeniaView(this);
        data = new TalbeniaData(this, attrs, defStyleAttr);
        listeners = new Listeners();
    }

    @Override
    protected void onCreate()
    {
        super.onCreate();
        // Attached again: the panels of the last attach are emptied and taken off first.
        if (view.splashWrapper.getParent() != null)
        {
            // A view that still has a parent cannot be added again. removeAllViews on this layout
            // also takes off splashImage and both panels.
            removeAllViews();
            view.splashWrapper.removeAllViews();
            view.policyWrapper.removeAllViews();
            view.consentWrapper.removeAllViews();
        }
        // Children are added in drawing order: the centered icon block, the full-size image over
        // it, then the two bottom panels, which overlap and depend on opposite visibility.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(view.splashWrapper, params);
        addView(view.splashImage, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(view.policyWrapper, params);
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(view.consentWrapper, params);
        // Read once per attach; the flag decides the panel visibilities further down.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
        int padding = Helper.dpToPx(getContext(), 10);
        view.splashWrapper.addView(view.appIcon, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        view.splashWrapper.addView(view.appName, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        view.splashWrapper.addView(view.appVersion, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        view.splashWrapper.setGravity(Gravity.CENTER);
        view.splashWrapper.setOrientation(LinearLayout.VERTICAL);
        // The icon is held to a fixed square, with minimum and maximum both set to Helper.dpToPx
        // of 128.
        int size = Helper.dpToPx(getContext(), 128);
        view.appIcon.setMinimumWidth(size);
        view.appIcon.setMinimumHeight(size);
        view.appIcon.setMaxWidth(size);
        view.appIcon.setMaxHeight(size);
        view.appIcon.setImageDrawable(Helper.getApplicationIcon(getContext()));
        view.appName.setTextSize(18);
        view.appName.setTypeface(view.appName.getTypeface(), Typeface.BOLD);
        view.appName.setTextColor(Color.WHITE);
        view.appName.setText(Helper.getApplicationName(getContext()));
        view.appName.setPadding(0, padding, 0, 0);
        view.appVersion.setTextSize(14);
        view.appVersion.setTextColor(Color.WHITE);
        view.appVersion.setText(Helper.getVersionName(getContext()));
        view.policyWrapper.addView(view.policy, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.policyWrapper.addView(view.agree, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.policyWrapper.setPadding(padding, padding, padding, padding);
        view.policyWrapper.setOrientation(LinearLayout.VERTICAL);
        // Flag true or missing: policy panel visible and consent panel hidden by the matching line
        // below. Flag false: the reverse.
        view.policyWrapper.setVisibility(prefs.getBoolean(FIRST_KEY, true) ? View.VISIBLE : View.GONE);
        view.policyWrapper.setClipToPadding(false);
        view.policy.setPadding(padding, padding, padding, padding);
        view.policy.setTextSize(14);
        view.policy.setTextColor(Color.WHITE);
        view.policy.setLinkTextColor(Color.WHITE);
        view.policy.setHighlightColor(Color.TRANSPARENT);
        view.policy.setGravity(Gravity.CENTER);
        view.policy.setTypeface(null, Typeface.ITALIC);
        // The shared movement method handles taps on the anchors built by updateLabels.
        view.policy.setMovementMethod(listeners.policyMovement);
        view.agree.setTextColor(Theme.getColorPrimaryDark(getContext()));
        view.agree.setOnClickListener(listeners.agreeListener);
        view.consentWrapper.addView(view.personalizedAds, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.consentWrapper.addView(view.nonPersonalizedAds, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.consentWrapper.setPadding(padding, padding, padding, padding);
        view.consentWrapper.setOrientation(LinearLayout.VERTICAL);
        view.consentWrapper.setVisibility(prefs.getBoolean(FIRST_KEY, true) ? View.GONE : View.VISIBLE);
        view.consentWrapper.setClipToPadding(false);
        view.personalizedAds.setTextColor(Theme.getColorPrimaryDark(getContext()));
        view.personalizedAds.setOnClickListener(listeners.personalizedAdsListener);
        view.nonPersonalizedAds.setTextColor(Theme.getColorPrimaryDark(getContext()));
        view.nonPersonalizedAds.setOnClickListener(listeners.nonPersonalizedAdsListener);
    }

    /**
     * Holds one instance of each handler, built once in initialize, and each handler receives this
     * object. setCallback reuses the two consent handlers to replay a choice.
     */
    class Listeners
    {
        final FlatSplash splash = FlatSplash.this;
        final View.OnClickListener agreeListener = new AgreeClickListener(this);
        final View.OnClickListener personalizedAdsListener = new PersonalizedAdsClickListener(this);
        final View.OnClickListener nonPersonalizedAdsListener = new NonPersonalizedAdsClickListener(this);
        final LinkMovementMethod policyMovement = new PolicyMovementMethod(this);

        private Listeners()
        {
        }
    }
}
