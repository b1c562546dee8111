package com.talbenia.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleableRes;
import androidx.core.content.ContextCompat;

import com.talbenia.lib.R;

/**
 * Wraps two TypedArrays and reads each attribute from the first one that has a value. The per-call
 * attributes or the given style come first, and the style named at themeIndex comes second.
 */
public class Theme {

    private final TypedArray defaultAttributes;
    private final TypedArray themeAttributes;
    private final Context context;

    public Theme(Context context, @Nullable AttributeSet attrs, @Nullable int themeAttrResId,
                 @NonNull int[] attrsList, @StyleableRes int themeIndex) {
        this.context = context;
        TypedArray defaultAttributes;

        // The order of precedence is: an XML AttributeSet, then the style resource, then the
        // context theme alone.
        if (attrs != null) {
            // Use attributes from AttributeSet for default.
            defaultAttributes = context.obtainStyledAttributes(attrs, attrsList);
        } else if (themeAttrResId != 0) {
            defaultAttributes = context.obtainStyledAttributes(themeAttrResId, attrsList);
        } else {
            defaultAttributes = context.obtainStyledAttributes(attrsList);
        }

        // Use attributes from style resource for default.
        // If defaultStyle == 0, return previous attributes.
        final int defaultStyle = defaultAttributes.getResourceId(themeIndex, 0);
        // When no style is referenced, both fields point to the same array. The accessors and
        // recycle() check for this so they do not read or recycle it twice.
        TypedArray themeAttributes = (defaultStyle != 0) ?
                context.obtainStyledAttributes(defaultStyle, attrsList) : defaultAttributes;

        this.defaultAttributes = defaultAttributes;
        this.themeAttributes = themeAttributes;
    }

    /**
     * Check whenever the attributes are available is passes attributes.
     *
     * @param attrs        The specified attribute set, (or null if none specified).
     * @param attrsResId   The resource identifier of an attribute for this.
     * @return True when theme attributes are available.
     */
    public static boolean available(@Nullable AttributeSet attrs, @AttrRes int attrsResId) {
        // Only checks that some source of attributes was given, not that any attribute resolves.
        return (attrs != null) || (attrsResId != 0);
    }

    /**
     * Color text by matching search criteria query.
     *
     * @param context The context to retrieve attributes.
     * @param fullText Text where to find {@param search}.
     * @param search     Text to colorize in {@param fullText}.
     * @return The text with colorized search result, or original text.
     */
    public static CharSequence colorTextSearch(Context context, String fullText, String search) {
        // An empty or null text, or an empty query, returns fullText unchanged rather than a
        // Spannable.
        if (Helper.empty(fullText) || Helper.empty(search))
            return fullText;

        Spannable spannable = new SpannableString(fullText);
        // Matching is case-insensitive on lowercase copies. It assumes lowercasing keeps the
        // string length, so that indices line up with fullText.
        String lowerFull = fullText.toLowerCase();

        // Each space-separated word is highlighted separately. For example, "ab cd" colors every
        // "ab" and every "cd".
        for (String part : search.toLowerCase().split(" ")) {
            // Empty parts (from repeated spaces) would match everywhere and never advance.
            if (part.isEmpty())
                continue;

            // A search restarts for each word, so spans from different words can overlap.
            int index = lowerFull.indexOf(part);

            while (index >= 0) {
                int to = part.length() + index;
                // Each span needs its own instance, so a new ForegroundColorSpan is created per
                // match.
                spannable.setSpan(new ForegroundColorSpan(getColorAccent(context)), index, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search continues after the match, so overlapping occurrences of the same
                // word are not marked. For "aa" in "aaa", only index 0 is marked.
                index = lowerFull.indexOf(part, to);
            }
        }

        return spannable;
    }

    /**
     * Get attribute with current style filters.
     *
     * @param context The context to retrieve attributes.
     * @param attr The attribute appearance to perform matches attributes resource.
     * @return The associated typed value for current theme.
     */
    public static TypedValue getAttribute(Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // resolveRefs is true, so references are followed to the final value. If the attribute is
        // not in the theme, the TypedValue stays empty, and data is 0.
        theme.resolveAttribute(attr, value, true);

        return value;
    }

    /**
     * Get accent color with current theme.
     *
     * @param context The context to retrieve attributes.
     * @return The integer of the accent color.
     */
    public static int getColorAccent(Context context) {
        // The value is only a color if the theme defines the attribute as a direct color. A
        // color-state reference would give data that is not a color.
        return getAttribute(context, R.attr.colorAccent).data;
    }

    /**
     * Get primary color with current theme.
     *
     * @param context The context to retrieve attributes.
     * @return The integer of the primary color.
     */
    public static int getColorPrimary(Context context) {
        return getAttribute(context, R.attr.colorPrimary).data;
    }

    /**
     * Get dark primary color with current theme.
     *
     * @param context The context to retrieve attributes.
     * @return The integer of the dark primary color.
     */
    public static int getColorPrimaryDark(Context context) {
        return getAttribute(context, R.attr.colorPrimaryDark).data;
    }

    /**
     * Get text color with current theme.
     *
     * @param context The context to retrieve attributes.
     * @return The integer of the text color.
     */
    public static int getColorText(Context context) {
        // A throwaway TextView picks up the theme's default text color from the given context.
        TextView textView = new TextView(context);
        return textView.getCurrentTextColor();
    }

    /**
     * Get body color with current theme.
     *
     * @param context The context to retrieve attributes.
     * @return The integer of the body color.
     */
    public static int getColorTheme(Context context) {
        // Only pure white or pure black is returned, chosen from the theme's background
        // brightness.
        return isLightTheme(context) ? Color.WHITE : Color.BLACK;
    }

    /**
     * Get drawable with current style filters.
     *
     * @param context The context to retrieve attributes.
     * @param attr The attribute appearance to perform matches attributes resource.
     * @return The associated drawable for current theme.
     */
    public static Drawable getDrawable(Context context, @AttrRes int attr) {
        TypedValue typedValue = getAttribute(context, attr);
        // The attribute must resolve to a drawable resource ID. An attribute that is missing gives
        // resourceId 0.
        return ContextCompat.getDrawable(context, typedValue.resourceId);
    }

    /**
     * Get defined theme, whether the theme is light or dark theme.
     *
     * @param context The context to retrieve attributes.
     * @return True if the app is using a white theme.
     */
    public static boolean isLightTheme(Context context) {
        // The background is assumed to resolve to a color value.
        int color = getAttribute(context, android.R.attr.colorBackground).data;
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // This uses luma weighting, 0.299R + 0.587G + 0.114B. For example, white (255,255,255)
        // gives 0 darkness, and mid-grey (128,128,128) gives about 0.498, which counts as light.
        double darkness = 1 - (0.299 * red + 0.587 * green + 0.114 * blue) / 255;
        return darkness < 0.5;
    }

    /**
     * Retrieve the value of the boolean attribute at {@code index}.
     */
    public boolean getBoolean(@StyleableRes int index, @Nullable boolean defaultValue) {
        TypedArray resource = defaultAttributes;
        // Falls back to the style array only when the first array lacks the index and a separate
        // style array exists. Every accessor below follows this rule.
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.getBoolean(index, defaultValue);
    }

    /**
     * Retrieve the value of the color attribute at {@code index}.
     */
    public int getColor(@StyleableRes int index, @Nullable int defaultValue) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.getColor(index, defaultValue);
    }

    /**
     * Retrieve the value of the color attribute at {@code index}.
     */
    public ColorStateList getColorStateList(@StyleableRes int index) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.getColorStateList(index);
    }

    /**
     * Retrieve the value of the dimension attribute at {@code index}.
     */
    public float getDimension(@StyleableRes int index, @Nullable @SuppressLint("SupportAnnotationUsage")
                              float defaultValue) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.getDimension(index, defaultValue);
    }

    /**
     * Retrieve the value of the dimension attribute at {@code index}.
     */
    public int getDimensionPixelOffset(@StyleableRes int index,
                                                  @Nullable int defaultValue) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.getDimensionPixelOffset(index, defaultValue);
    }

    /**
     * Retrieve the value of the dimension attribute at {@code index}.
     */
    public int getDimensionPixelSize(@StyleableRes int index,
                                                @Nullable int defaultValue) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.getDimensionPixelSize(index, defaultValue);
    }

    /**
     * Retrieve the value of the drawable attribute at {@code index}.
     */
    public Drawable getDrawable(@StyleableRes int index) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.getDrawable(index);
    }

    /**
     * Retrieve the value of the float attribute at {@code index}.
     */
    public float getFloat(@StyleableRes int index, float defaultValue) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.getFloat(index, defaultValue);
    }

    /**
     * Retrieve the value of the font attribute at {@code index}.
     */
    public Typeface getFont(@StyleableRes int index) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.getFont(index);
    }

    /**
     * Retrieve the value of the fraction attribute at {@code index}.
     */
    public float getFraction(@StyleableRes int index, int base, int pbase,
                                         float defaultValue) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.getFraction(index, base, pbase, defaultValue);
    }

    /**
     * Retrieve the value of the integer attribute at {@code index}.
     */
    public int getInt(@StyleableRes int index, int defaultValue) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.getInt(index, defaultValue);
    }

    /**
     * Retrieve the value of the integer attribute at {@code index}.
     */
    public int getInteger(@StyleableRes int index, @Nullable int defaultValue) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.getInteger(index, defaultValue);
    }

    /**
     * Retrieve the value of the dimension type attribute at {@code index}.
     */
    public int getLayoutDimension(@StyleableRes int index, @NonNull int defaultValue) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.getLayoutDimension(index, defaultValue);
    }

    /**
     * Retrieve the value of the dimension type attribute at {@code index}.
     */
    public int getLayoutDimension(@StyleableRes int index, String name) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.getLayoutDimension(index, name);
    }

    /**
     * Retrieve the value of the string attribute at {@code index}.
     */
    public String getNonResourceString(@StyleableRes int index) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.getNonResourceString(index);
    }

    /**
     * Retrieve the resource identifier of the attribute at {@code index}.
     */
    public int getResourceId(@StyleableRes int index, int defaultValue) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.getResourceId(index, defaultValue);
    }

    /**
     * Retrieve the value of the string attribute at {@code index}.
     */
    public String getString(@StyleableRes int index) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.getString(index);
    }

    /**
     * Retrieve the value of the string attribute at {@code index}.
     */
    public String getString(@StyleableRes int index, @Nullable String defaultValue) {
        String text = getString(index);
        // A null value here covers both a missing attribute and a non-string value.
        return (text != null) ? text : defaultValue;
    }

    /**
     * Retrieve the value of the text attribute at {@code index}.
     */
    public CharSequence getText(@StyleableRes int index) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.getText(index);
    }

    /**
     * Retrieve the value of the text array attribute at {@code index}.
     */
    public CharSequence[] getTextArray(@StyleableRes int index) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.getTextArray(index);
    }

    /**
     * Returns the type of the specified attribute.
     *
     * @return Type constant. See: {@link TypedValue}
     */
    public int getType(@StyleableRes int index) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.getType(index);
    }

    /**
     * Retrieve the raw TypedValue for the attribute at {@code index}.
     */
    public boolean getValue(@StyleableRes int index, TypedValue outValue) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.getValue(index, outValue);
    }

    /**
     * Determines whether this {@code TypedArray} contains a value for the given index.
     */
    public boolean hasValue(@StyleableRes int index) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.hasValue(index);
    }

    /**
     * Determines whether this {@code TypedArray} contains a value for the
     * given index or whether the value is an empty drawable.
     *
     * @return Returns true if either {@link #hasValue(int)} returns
     * true or the value is an empty {@link Drawable}.
     */
    public boolean hasValueOrEmpty(@StyleableRes int index) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.hasValueOrEmpty(index);
    }

    public TypedArray obtainTypedArray(@StyleableRes int index, @Nullable int defaultValue) {
        // If neither array has a resource ID at this index, the default is used. A default of 0
        // makes obtainTypedArray fail.
        return context.getResources().obtainTypedArray(getResourceId(index, defaultValue));
    }

    /**
     * Retrieve the raw TypedValue for the attribute at {@code index}
     * and return a temporary object holding its data.
     */
    public TypedValue peekValue(@StyleableRes int index) {
        TypedArray resource = defaultAttributes;
        if (!resource.hasValue(index) && !resource.equals(themeAttributes))
            resource = themeAttributes;
        return resource.peekValue(index);
    }

    /**
     * Cleans up the TypedArray instances for reuse.
     * Once recycled, calls to any of the data accessor methods will throw a RuntimeException.
     */
    public void recycle() {
        // When both fields share one array, it is recycled only once. After this, no accessor may
        // be called.
        if (!defaultAttributes.equals(themeAttributes))
            defaultAttributes.recycle();
        themeAttributes.recycle();
    }
}
