package com.lenovo.magicplus;

/**
 * Styleable holds attribute-id arrays and index constants for obtainStyledAttributes. Each
 * constant X_name is the position of that attribute in array X, so a TypedArray obtained with
 * ResourceIds.Styleable.X is read at index X_name. Every array's length must match its constants:
 * TitlePageIndicator has 15 ids and offsets 0 to 14, while MenuItemView has one id and offset 0.
 * Within each array the ids are in ascending order, so inserting or reordering an id means
 * renumbering every offset after it in that group. LeTextView_textwidth and
 * LeImageButton_textWidth are separate attributes in different arrays that differ only in letter
 * case. The same goes for CirclePageIndicator_orientation and HandDrawer_orientation1, which name
 * different entries.
 */
public final class ResourceIds {

    /**
     * There is one array per view or style name, each followed by its index constants; a lookup
     * must pair an index only with the array of the same prefix.
     */
    public static final class Styleable {

    /**
     * Attributes that can be used with a CirclePageIndicator.
     * <p>
     * Includes the following attributes:
     * <p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #CirclePageIndicator_centered com.lenovo.magicplus:centered}</code></td><td></td>
     * <tr><td><code>{@link #CirclePageIndicator_fillColor com.lenovo.magicplus:fillColor}</code></td><td></td>
     * <tr><td><code>{@link #CirclePageIndicator_pageColor com.lenovo.magicplus:pageColor}</code></td><td></td>
     * <tr><td><code>{@link #CirclePageIndicator_orientation com.lenovo.magicplus:orientation}</code></td><td></td>
     * <tr><td><code>{@link #CirclePageIndicator_radius com.lenovo.magicplus:radius}</code></td><td></td>
     * <tr><td><code>{@link #CirclePageIndicator_snap com.lenovo.magicplus:snap}</code></td><td></td>
     * <tr><td><code>{@link #CirclePageIndicator_strokeColor com.lenovo.magicplus:strokeColor}</code></td><td></td>
     * <tr><td><code>{@link #CirclePageIndicator_strokeWidth com.lenovo.magicplus:strokeWidth}</code></td><td></td>
     * </table>
     * @see #CirclePageIndicator_centered
     * @see #CirclePageIndicator_fillColor
     * @see #CirclePageIndicator_pageColor
     * @see #CirclePageIndicator_orientation
     * @see #CirclePageIndicator_radius
     * @see #CirclePageIndicator_snap
     * @see #CirclePageIndicator_strokeColor
     * @see #CirclePageIndicator_strokeWidth
     */
    public static final int[] CirclePageIndicator = {
        0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
        0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
    };
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#centered}
     * attribute's value can be found in the {@link #CirclePageIndicator} array.
     */
    public static final int CirclePageIndicator_centered = 0;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#fillColor}
     * attribute's value can be found in the {@link #CirclePageIndicator} array.
     */
    public static final int CirclePageIndicator_fillColor = 1;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#pageColor}
     * attribute's value can be found in the {@link #CirclePageIndicator} array.
     */
    public static final int CirclePageIndicator_pageColor = 2;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#orientation}
     * attribute's value can be found in the {@link #CirclePageIndicator} array.
     */
    public static final int CirclePageIndicator_orientation = 3;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#radius}
     * attribute's value can be found in the {@link #CirclePageIndicator} array.
     */
    public static final int CirclePageIndicator_radius = 4;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#snap}
     * attribute's value can be found in the {@link #CirclePageIndicator} array.
     */
    public static final int CirclePageIndicator_snap = 5;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#strokeColor}
     * attribute's value can be found in the {@link #CirclePageIndicator} array.
     */
    public static final int CirclePageIndicator_strokeColor = 6;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#strokeWidth}
     * attribute's value can be found in the {@link #CirclePageIndicator} array.
     */
    public static final int CirclePageIndicator_strokeWidth = 7;
    /**
     * Attributes that can be used with a ViewPagerIndicator.
     * <p>
     * Includes the following attributes:
     * <p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #ViewPagerIndicator_vpiCirclePageIndicatorStyle com.lenovo.magicplus:vpiCirclePageIndicatorStyle}</code></td><td></td>
     * <tr><td><code>{@link #ViewPagerIndicator_vpiTitlePageIndicatorStyle com.lenovo.magicplus:vpiTitlePageIndicatorStyle}</code></td><td></td>
     * <tr><td><code>{@link #ViewPagerIndicator_vpiTabPageIndicatorStyle com.lenovo.magicplus:vpiTabPageIndicatorStyle}</code></td><td></td>
     * <tr><td><code>{@link #ViewPagerIndicator_vpiTabTextStyle com.lenovo.magicplus:vpiTabTextStyle}</code></td><td></td>
     * </table>
     * @see #ViewPagerIndicator_vpiCirclePageIndicatorStyle
     * @see #ViewPagerIndicator_vpiTitlePageIndicatorStyle
     * @see #ViewPagerIndicator_vpiTabPageIndicatorStyle
     * @see #ViewPagerIndicator_vpiTabTextStyle
     */
    public static final int[] ViewPagerIndicator = {
        0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
    };
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#vpiCirclePageIndicatorStyle}
     * attribute's value can be found in the {@link #ViewPagerIndicator} array.
     */
    public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#vpiTitlePageIndicatorStyle}
     * attribute's value can be found in the {@link #ViewPagerIndicator} array.
     */
    public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 1;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#vpiTabPageIndicatorStyle}
     * attribute's value can be found in the {@link #ViewPagerIndicator} array.
     */
    public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 2;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#vpiTabTextStyle}
     * attribute's value can be found in the {@link #ViewPagerIndicator} array.
     */
    public static final int ViewPagerIndicator_vpiTabTextStyle = 3;
    /**
     * Attributes that can be used with a TitlePageIndicator.
     * <p>
     * Includes the following attributes:
     * <p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #TitlePageIndicator_clipPadding com.lenovo.magicplus:clipPadding}</code></td><td></td>
     * <tr><td><code>{@link #TitlePageIndicator_footerColor com.lenovo.magicplus:footerColor}</code></td><td></td>
     * <tr><td><code>{@link #TitlePageIndicator_footerLineHeight com.lenovo.magicplus:footerLineHeight}</code></td><td></td>
     * <tr><td><code>{@link #TitlePageIndicator_footerIndicatorStyle com.lenovo.magicplus:footerIndicatorStyle}</code></td><td></td>
     * <tr><td><code>{@link #TitlePageIndicator_footerIndicatorHeight com.lenovo.magicplus:footerIndicatorHeight}</code></td><td></td>
     * <tr><td><code>{@link #TitlePageIndicator_footerIndicatorUnderlinePadding com.lenovo.magicplus:footerIndicatorUnderlinePadding}</code></td><td></td>
     * <tr><td><code>{@link #TitlePageIndicator_footerPadding com.lenovo.magicplus:footerPadding}</code></td><td></td>
     * <tr><td><code>{@link #TitlePageIndicator_selectedColor com.lenovo.magicplus:selectedColor}</code></td><td></td>
     * <tr><td><code>{@link #TitlePageIndicator_selectedBold com.lenovo.magicplus:selectedBold}</code></td><td></td>
     * <tr><td><code>{@link #TitlePageIndicator_textColor com.lenovo.magicplus:textColor}</code></td><td></td>
     * <tr><td><code>{@link #TitlePageIndicator_textSize com.lenovo.magicplus:textSize}</code></td><td></td>
     * <tr><td><code>{@link #TitlePageIndicator_titlePadding com.lenovo.magicplus:titlePadding}</code></td><td></td>
     * <tr><td><code>{@link #TitlePageIndicator_topPadding com.lenovo.magicplus:topPadding}</code></td><td></td>
     * <tr><td><code>{@link #TitlePageIndicator_indicatorTextPadding com.lenovo.magicplus:indicatorTextPadding}</code></td><td></td>
     * <tr><td><code>{@link #TitlePageIndicator_indicatorMaxItems com.lenovo.magicplus:indicatorMaxItems}</code></td><td></td>
     * </table>
     * @see #TitlePageIndicator_clipPadding
     * @see #TitlePageIndicator_footerColor
     * @see #TitlePageIndicator_footerLineHeight
     * @see #TitlePageIndicator_footerIndicatorStyle
     * @see #TitlePageIndicator_footerIndicatorHeight
     * @see #TitlePageIndicator_footerIndicatorUnderlinePadding
     * @see #TitlePageIndicator_footerPadding
     * @see #TitlePageIndicator_selectedColor
     * @see #TitlePageIndicator_selectedBold
     * @see #TitlePageIndicator_textColor
     * @see #TitlePageIndicator_textSize
     * @see #TitlePageIndicator_titlePadding
     * @see #TitlePageIndicator_topPadding
     * @see #TitlePageIndicator_indicatorTextPadding
     * @see #TitlePageIndicator_indicatorMaxItems
     */
    public static final int[] TitlePageIndicator = {
        0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
        0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
        0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
        0x7f010018, 0x7f010019, 0x7f01001a
    };
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#clipPadding}
     * attribute's value can be found in the {@link #TitlePageIndicator} array.
     */
    public static final int TitlePageIndicator_clipPadding = 0;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#footerColor}
     * attribute's value can be found in the {@link #TitlePageIndicator} array.
     */
    public static final int TitlePageIndicator_footerColor = 1;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#footerLineHeight}
     * attribute's value can be found in the {@link #TitlePageIndicator} array.
     */
    public static final int TitlePageIndicator_footerLineHeight = 2;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#footerIndicatorStyle}
     * attribute's value can be found in the {@link #TitlePageIndicator} array.
     */
    public static final int TitlePageIndicator_footerIndicatorStyle = 3;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#footerIndicatorHeight}
     * attribute's value can be found in the {@link #TitlePageIndicator} array.
     */
    public static final int TitlePageIndicator_footerIndicatorHeight = 4;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#footerIndicatorUnderlinePadding}
     * attribute's value can be found in the {@link #TitlePageIndicator} array.
     */
    public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 5;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#footerPadding}
     * attribute's value can be found in the {@link #TitlePageIndicator} array.
     */
    public static final int TitlePageIndicator_footerPadding = 6;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#selectedColor}
     * attribute's value can be found in the {@link #TitlePageIndicator} array.
     */
    public static final int TitlePageIndicator_selectedColor = 7;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#selectedBold}
     * attribute's value can be found in the {@link #TitlePageIndicator} array.
     */
    public static final int TitlePageIndicator_selectedBold = 8;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#textColor}
     * attribute's value can be found in the {@link #TitlePageIndicator} array.
     */
    public static final int TitlePageIndicator_textColor = 9;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#textSize}
     * attribute's value can be found in the {@link #TitlePageIndicator} array.
     */
    public static final int TitlePageIndicator_textSize = 10;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#titlePadding}
     * attribute's value can be found in the {@link #TitlePageIndicator} array.
     */
    public static final int TitlePageIndicator_titlePadding = 11;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#topPadding}
     * attribute's value can be found in the {@link #TitlePageIndicator} array.
     */
    public static final int TitlePageIndicator_topPadding = 12;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#indicatorTextPadding}
     * attribute's value can be found in the {@link #TitlePageIndicator} array.
     */
    public static final int TitlePageIndicator_indicatorTextPadding = 13;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#indicatorMaxItems}
     * attribute's value can be found in the {@link #TitlePageIndicator} array.
     */
    public static final int TitlePageIndicator_indicatorMaxItems = 14;
    /**
     * Attributes that can be used with a SlidingMenu.
     * <p>
     * Includes the following attributes:
     * <p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #SlidingMenu_mode com.lenovo.magicplus:mode}</code></td><td></td>
     * <tr><td><code>{@link #SlidingMenu_viewAbove com.lenovo.magicplus:viewAbove}</code></td><td></td>
     * <tr><td><code>{@link #SlidingMenu_viewBehind com.lenovo.magicplus:viewBehind}</code></td><td></td>
     * <tr><td><code>{@link #SlidingMenu_behindOffset com.lenovo.magicplus:behindOffset}</code></td><td></td>
     * <tr><td><code>{@link #SlidingMenu_behindWidth com.lenovo.magicplus:behindWidth}</code></td><td></td>
     * <tr><td><code>{@link #SlidingMenu_behindScrollScale com.lenovo.magicplus:behindScrollScale}</code></td><td></td>
     * <tr><td><code>{@link #SlidingMenu_touchModeAbove com.lenovo.magicplus:touchModeAbove}</code></td><td></td>
     * <tr><td><code>{@link #SlidingMenu_touchModeBehind com.lenovo.magicplus:touchModeBehind}</code></td><td></td>
     * <tr><td><code>{@link #SlidingMenu_shadowDrawable com.lenovo.magicplus:shadowDrawable}</code></td><td></td>
     * <tr><td><code>{@link #SlidingMenu_shadowWidth com.lenovo.magicplus:shadowWidth}</code></td><td></td>
     * <tr><td><code>{@link #SlidingMenu_fadeEnabled com.lenovo.magicplus:fadeEnabled}</code></td><td></td>
     * <tr><td><code>{@link #SlidingMenu_fadeDegree com.lenovo.magicplus:fadeDegree}</code></td><td></td>
     * <tr><td><code>{@link #SlidingMenu_selectorEnabled com.lenovo.magicplus:selectorEnabled}</code></td><td></td>
     * <tr><td><code>{@link #SlidingMenu_selectorDrawable com.lenovo.magicplus:selectorDrawable}</code></td><td></td>
     * </table>
     * @see #SlidingMenu_mode
     * @see #SlidingMenu_viewAbove
     * @see #SlidingMenu_viewBehind
     * @see #SlidingMenu_behindOffset
     * @see #SlidingMenu_behindWidth
     * @see #SlidingMenu_behindScrollScale
     * @see #SlidingMenu_touchModeAbove
     * @see #SlidingMenu_touchModeBehind
     * @see #SlidingMenu_shadowDrawable
     * @see #SlidingMenu_shadowWidth
     * @see #SlidingMenu_fadeEnabled
     * @see #SlidingMenu_fadeDegree
     * @see #SlidingMenu_selectorEnabled
     * @see #SlidingMenu_selectorDrawable
     */
    public static final int[] SlidingMenu = {
        0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d,
        0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051,
        0x7f010052, 0x7f010053, 0x7f010054, 0x7f010055,
        0x7f010056, 0x7f010057
    };
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#mode}
     * attribute's value can be found in the {@link #SlidingMenu} array.
     */
    public static final int SlidingMenu_mode = 0;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#viewAbove}
     * attribute's value can be found in the {@link #SlidingMenu} array.
     */
    public static final int SlidingMenu_viewAbove = 1;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#viewBehind}
     * attribute's value can be found in the {@link #SlidingMenu} array.
     */
    public static final int SlidingMenu_viewBehind = 2;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#behindOffset}
     * attribute's value can be found in the {@link #SlidingMenu} array.
     */
    public static final int SlidingMenu_behindOffset = 3;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#behindWidth}
     * attribute's value can be found in the {@link #SlidingMenu} array.
     */
    public static final int SlidingMenu_behindWidth = 4;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#behindScrollScale}
     * attribute's value can be found in the {@link #SlidingMenu} array.
     */
    public static final int SlidingMenu_behindScrollScale = 5;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#touchModeAbove}
     * attribute's value can be found in the {@link #SlidingMenu} array.
     */
    public static final int SlidingMenu_touchModeAbove = 6;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#touchModeBehind}
     * attribute's value can be found in the {@link #SlidingMenu} array.
     */
    public static final int SlidingMenu_touchModeBehind = 7;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#shadowDrawable}
     * attribute's value can be found in the {@link #SlidingMenu} array.
     */
    public static final int SlidingMenu_shadowDrawable = 8;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#shadowWidth}
     * attribute's value can be found in the {@link #SlidingMenu} array.
     */
    public static final int SlidingMenu_shadowWidth = 9;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#fadeEnabled}
     * attribute's value can be found in the {@link #SlidingMenu} array.
     */
    public static final int SlidingMenu_fadeEnabled = 10;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#fadeDegree}
     * attribute's value can be found in the {@link #SlidingMenu} array.
     */
    public static final int SlidingMenu_fadeDegree = 11;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#selectorEnabled}
     * attribute's value can be found in the {@link #SlidingMenu} array.
     */
    public static final int SlidingMenu_selectorEnabled = 12;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#selectorDrawable}
     * attribute's value can be found in the {@link #SlidingMenu} array.
     */
    public static final int SlidingMenu_selectorDrawable = 13;
    /**
     * Attributes that can be used with a MenuItemView.
     * <p>
     * Includes the following attributes:
     * <p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #MenuItemView_reset_height com.lenovo.magicplus:reset_height}</code></td><td></td>
     * </table>
     * @see #MenuItemView_reset_height
     */
    public static final int[] MenuItemView = {
        0x7f010049
    };
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#reset_height}
     * attribute's value can be found in the {@link #MenuItemView} array.
     */
    public static final int MenuItemView_reset_height = 0;
    /**
     * Attributes that can be used with a LocalManageUninstallFeedbackCheckBox.
     * <p>
     * Includes the following attributes:
     * <p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #LocalManageUninstallFeedbackCheckBox_button com.lenovo.magicplus:button}</code></td><td></td>
     * <tr><td><code>{@link #LocalManageUninstallFeedbackCheckBox_buttonWidth com.lenovo.magicplus:buttonWidth}</code></td><td></td>
     * <tr><td><code>{@link #LocalManageUninstallFeedbackCheckBox_buttonHeight com.lenovo.magicplus:buttonHeight}</code></td><td></td>
     * <tr><td><code>{@link #LocalManageUninstallFeedbackCheckBox_blank com.lenovo.magicplus:blank}</code></td><td></td>
     * <tr><td><code>{@link #LocalManageUninstallFeedbackCheckBox_hintText com.lenovo.magicplus:hintText}</code></td><td></td>
     * <tr><td><code>{@link #LocalManageUninstallFeedbackCheckBox_hintTextSize com.lenovo.magicplus:hintTextSize}</code></td><td></td>
     * <tr><td><code>{@link #LocalManageUninstallFeedbackCheckBox_hintTextColor com.lenovo.magicplus:hintTextColor}</code></td><td></td>
     * <tr><td><code>{@link #LocalManageUninstallFeedbackCheckBox_hintTextEms com.lenovo.magicplus:hintTextEms}</code></td><td></td>
     * </table>
     * @see #LocalManageUninstallFeedbackCheckBox_button
     * @see #LocalManageUninstallFeedbackCheckBox_buttonWidth
     * @see #LocalManageUninstallFeedbackCheckBox_buttonHeight
     * @see #LocalManageUninstallFeedbackCheckBox_blank
     * @see #LocalManageUninstallFeedbackCheckBox_hintText
     * @see #LocalManageUninstallFeedbackCheckBox_hintTextSize
     * @see #LocalManageUninstallFeedbackCheckBox_hintTextColor
     * @see #LocalManageUninstallFeedbackCheckBox_hintTextEms
     */
    public static final int[] LocalManageUninstallFeedbackCheckBox = {
        0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d,
        0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041
    };
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#button}
     * attribute's value can be found in the {@link #LocalManageUninstallFeedbackCheckBox} array.
     */
    public static final int LocalManageUninstallFeedbackCheckBox_button = 0;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#buttonWidth}
     * attribute's value can be found in the {@link #LocalManageUninstallFeedbackCheckBox} array.
     */
    public static final int LocalManageUninstallFeedbackCheckBox_buttonWidth = 1;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#buttonHeight}
     * attribute's value can be found in the {@link #LocalManageUninstallFeedbackCheckBox} array.
     */
    public static final int LocalManageUninstallFeedbackCheckBox_buttonHeight = 2;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#blank}
     * attribute's value can be found in the {@link #LocalManageUninstallFeedbackCheckBox} array.
     */
    public static final int LocalManageUninstallFeedbackCheckBox_blank = 3;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#hintText}
     * attribute's value can be found in the {@link #LocalManageUninstallFeedbackCheckBox} array.
     */
    public static final int LocalManageUninstallFeedbackCheckBox_hintText = 4;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#hintTextSize}
     * attribute's value can be found in the {@link #LocalManageUninstallFeedbackCheckBox} array.
     */
    public static final int LocalManageUninstallFeedbackCheckBox_hintTextSize = 5;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#hintTextColor}
     * attribute's value can be found in the {@link #LocalManageUninstallFeedbackCheckBox} array.
     */
    public static final int LocalManageUninstallFeedbackCheckBox_hintTextColor = 6;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#hintTextEms}
     * attribute's value can be found in the {@link #LocalManageUninstallFeedbackCheckBox} array.
     */
    public static final int LocalManageUninstallFeedbackCheckBox_hintTextEms = 7;
    /**
     * Attributes that can be used with a LeTextView.
     * <p>
     * Includes the following attributes:
     * <p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #LeTextView_lineSpacingExtra com.lenovo.magicplus:lineSpacingExtra}</code></td><td></td>
     * <tr><td><code>{@link #LeTextView_textwidth com.lenovo.magicplus:textwidth}</code></td><td></td>
     * <tr><td><code>{@link #LeTextView_typeface com.lenovo.magicplus:typeface}</code></td><td></td>
     * </table>
     * @see #LeTextView_lineSpacingExtra
     * @see #LeTextView_textwidth
     * @see #LeTextView_typeface
     */
    public static final int[] LeTextView = {
        0x7f010037, 0x7f010038, 0x7f010039
    };
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#lineSpacingExtra}
     * attribute's value can be found in the {@link #LeTextView} array.
     */
    public static final int LeTextView_lineSpacingExtra = 0;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#textwidth}
     * attribute's value can be found in the {@link #LeTextView} array.
     */
    public static final int LeTextView_textwidth = 1;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#typeface}
     * attribute's value can be found in the {@link #LeTextView} array.
     */
    public static final int LeTextView_typeface = 2;
    /**
     * Attributes that can be used with a LeImageButton.
     * <p>
     * Includes the following attributes:
     * <p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #LeImageButton_icon com.lenovo.magicplus:icon}</code></td><td></td>
     * <tr><td><code>{@link #LeImageButton_iconWidth com.lenovo.magicplus:iconWidth}</code></td><td></td>
     * <tr><td><code>{@link #LeImageButton_iconHeight com.lenovo.magicplus:iconHeight}</code></td><td></td>
     * <tr><td><code>{@link #LeImageButton_iconMarginTop com.lenovo.magicplus:iconMarginTop}</code></td><td></td>
     * <tr><td><code>{@link #LeImageButton_iconMarginBottom com.lenovo.magicplus:iconMarginBottom}</code></td><td></td>
     * <tr><td><code>{@link #LeImageButton_iconMarginLeft com.lenovo.magicplus:iconMarginLeft}</code></td><td></td>
     * <tr><td><code>{@link #LeImageButton_iconMarginRight com.lenovo.magicplus:iconMarginRight}</code></td><td></td>
     * <tr><td><code>{@link #LeImageButton_text com.lenovo.magicplus:text}</code></td><td></td>
     * <tr><td><code>{@link #LeImageButton_textWidth com.lenovo.magicplus:textWidth}</code></td><td></td>
     * <tr><td><code>{@link #LeImageButton_textHeight com.lenovo.magicplus:textHeight}</code></td><td></td>
     * <tr><td><code>{@link #LeImageButton_textMarginTop com.lenovo.magicplus:textMarginTop}</code></td><td></td>
     * <tr><td><code>{@link #LeImageButton_textMarginBottom com.lenovo.magicplus:textMarginBottom}</code></td><td></td>
     * <tr><td><code>{@link #LeImageButton_textMarginLeft com.lenovo.magicplus:textMarginLeft}</code></td><td></td>
     * <tr><td><code>{@link #LeImageButton_textMarginRight com.lenovo.magicplus:textMarginRight}</code></td><td></td>
     * <tr><td><code>{@link #LeImageButton_imageTextColor com.lenovo.magicplus:imageTextColor}</code></td><td></td>
     * <tr><td><code>{@link #LeImageButton_imageTextSize com.lenovo.magicplus:imageTextSize}</code></td><td></td>
     * <tr><td><code>{@link #LeImageButton_divider com.lenovo.magicplus:divider}</code></td><td></td>
     * <tr><td><code>{@link #LeImageButton_dividerHeight com.lenovo.magicplus:dividerHeight}</code></td><td></td>
     * </table>
     * @see #LeImageButton_icon
     * @see #LeImageButton_iconWidth
     * @see #LeImageButton_iconHeight
     * @see #LeImageButton_iconMarginTop
     * @see #LeImageButton_iconMarginBottom
     * @see #LeImageButton_iconMarginLeft
     * @see #LeImageButton_iconMarginRight
     * @see #LeImageButton_text
     * @see #LeImageButton_textWidth
     * @see #LeImageButton_textHeight
     * @see #LeImageButton_textMarginTop
     * @see #LeImageButton_textMarginBottom
     * @see #LeImageButton_textMarginLeft
     * @see #LeImageButton_textMarginRight
     * @see #LeImageButton_imageTextColor
     * @see #LeImageButton_imageTextSize
     * @see #LeImageButton_divider
     * @see #LeImageButton_dividerHeight
     */
    public static final int[] LeImageButton = {
        0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028,
        0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c,
        0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030,
        0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034,
        0x7f010035, 0x7f010036
    };
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#icon}
     * attribute's value can be found in the {@link #LeImageButton} array.
     */
    public static final int LeImageButton_icon = 0;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#iconWidth}
     * attribute's value can be found in the {@link #LeImageButton} array.
     */
    public static final int LeImageButton_iconWidth = 1;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#iconHeight}
     * attribute's value can be found in the {@link #LeImageButton} array.
     */
    public static final int LeImageButton_iconHeight = 2;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#iconMarginTop}
     * attribute's value can be found in the {@link #LeImageButton} array.
     */
    public static final int LeImageButton_iconMarginTop = 3;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#iconMarginBottom}
     * attribute's value can be found in the {@link #LeImageButton} array.
     */
    public static final int LeImageButton_iconMarginBottom = 4;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#iconMarginLeft}
     * attribute's value can be found in the {@link #LeImageButton} array.
     */
    public static final int LeImageButton_iconMarginLeft = 5;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#iconMarginRight}
     * attribute's value can be found in the {@link #LeImageButton} array.
     */
    public static final int LeImageButton_iconMarginRight = 6;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#text}
     * attribute's value can be found in the {@link #LeImageButton} array.
     */
    public static final int LeImageButton_text = 7;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#textWidth}
     * attribute's value can be found in the {@link #LeImageButton} array.
     */
    public static final int LeImageButton_textWidth = 8;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#textHeight}
     * attribute's value can be found in the {@link #LeImageButton} array.
     */
    public static final int LeImageButton_textHeight = 9;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#textMarginTop}
     * attribute's value can be found in the {@link #LeImageButton} array.
     */
    public static final int LeImageButton_textMarginTop = 10;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#textMarginBottom}
     * attribute's value can be found in the {@link #LeImageButton} array.
     */
    public static final int LeImageButton_textMarginBottom = 11;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#textMarginLeft}
     * attribute's value can be found in the {@link #LeImageButton} array.
     */
    public static final int LeImageButton_textMarginLeft = 12;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#textMarginRight}
     * attribute's value can be found in the {@link #LeImageButton} array.
     */
    public static final int LeImageButton_textMarginRight = 13;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#imageTextColor}
     * attribute's value can be found in the {@link #LeImageButton} array.
     */
    public static final int LeImageButton_imageTextColor = 14;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#imageTextSize}
     * attribute's value can be found in the {@link #LeImageButton} array.
     */
    public static final int LeImageButton_imageTextSize = 15;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#divider}
     * attribute's value can be found in the {@link #LeImageButton} array.
     */
    public static final int LeImageButton_divider = 16;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#dividerHeight}
     * attribute's value can be found in the {@link #LeImageButton} array.
     */
    public static final int LeImageButton_dividerHeight = 17;
    /**
     * Attributes that can be used with a LeGallery.
     * <p>
     * Includes the following attributes:
     * <p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #LeGallery_spacing com.lenovo.magicplus:spacing}</code></td><td></td>
     * <tr><td><code>{@link #LeGallery_itemWidth com.lenovo.magicplus:itemWidth}</code></td><td></td>
     * <tr><td><code>{@link #LeGallery_itemHeight com.lenovo.magicplus:itemHeight}</code></td><td></td>
     * </table>
     * @see #LeGallery_spacing
     * @see #LeGallery_itemWidth
     * @see #LeGallery_itemHeight
     */
    public static final int[] LeGallery = {
        0x7f010022, 0x7f010023, 0x7f010024
    };
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#spacing}
     * attribute's value can be found in the {@link #LeGallery} array.
     */
    public static final int LeGallery_spacing = 0;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#itemWidth}
     * attribute's value can be found in the {@link #LeGallery} array.
     */
    public static final int LeGallery_itemWidth = 1;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#itemHeight}
     * attribute's value can be found in the {@link #LeGallery} array.
     */
    public static final int LeGallery_itemHeight = 2;
    /**
     * Attributes that can be used with a HandDrawer.
     * <p>
     * Includes the following attributes:
     * <p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #HandDrawer_handle com.lenovo.magicplus:handle}</code></td><td></td>
     * <tr><td><code>{@link #HandDrawer_content com.lenovo.magicplus:content}</code></td><td></td>
     * <tr><td><code>{@link #HandDrawer_orientation1 com.lenovo.magicplus:orientation1}</code></td><td></td>
     * <tr><td><code>{@link #HandDrawer_bottomOffset com.lenovo.magicplus:bottomOffset}</code></td><td></td>
     * <tr><td><code>{@link #HandDrawer_topOffset com.lenovo.magicplus:topOffset}</code></td><td></td>
     * <tr><td><code>{@link #HandDrawer_allowSingleTap com.lenovo.magicplus:allowSingleTap}</code></td><td></td>
     * <tr><td><code>{@link #HandDrawer_animateOnClick com.lenovo.magicplus:animateOnClick}</code></td><td></td>
     * </table>
     * @see #HandDrawer_handle
     * @see #HandDrawer_content
     * @see #HandDrawer_orientation1
     * @see #HandDrawer_bottomOffset
     * @see #HandDrawer_topOffset
     * @see #HandDrawer_allowSingleTap
     * @see #HandDrawer_animateOnClick
     */
    public static final int[] HandDrawer = {
        0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e,
        0x7f01001f, 0x7f010020, 0x7f010021
    };
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#handle}
     * attribute's value can be found in the {@link #HandDrawer} array.
     */
    public static final int HandDrawer_handle = 0;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#content}
     * attribute's value can be found in the {@link #HandDrawer} array.
     */
    public static final int HandDrawer_content = 1;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#orientation1}
     * attribute's value can be found in the {@link #HandDrawer} array.
     */
    public static final int HandDrawer_orientation1 = 2;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#bottomOffset}
     * attribute's value can be found in the {@link #HandDrawer} array.
     */
    public static final int HandDrawer_bottomOffset = 3;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#topOffset}
     * attribute's value can be found in the {@link #HandDrawer} array.
     */
    public static final int HandDrawer_topOffset = 4;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#allowSingleTap}
     * attribute's value can be found in the {@link #HandDrawer} array.
     */
    public static final int HandDrawer_allowSingleTap = 5;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#animateOnClick}
     * attribute's value can be found in the {@link #HandDrawer} array.
     */
    public static final int HandDrawer_animateOnClick = 6;
    /**
     * Attributes that can be used with a LeStyle.
     * <p>
     * Includes the following attributes:
     * <p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #LeStyle_min_width com.lenovo.magicplus:min_width}</code></td><td></td>
     * <tr><td><code>{@link #LeStyle_max_width com.lenovo.magicplus:max_width}</code></td><td></td>
     * <tr><td><code>{@link #LeStyle_per_width com.lenovo.magicplus:per_width}</code></td><td></td>
     * <tr><td><code>{@link #LeStyle_max_height com.lenovo.magicplus:max_height}</code></td><td></td>
     * <tr><td><code>{@link #LeStyle_min_height com.lenovo.magicplus:min_height}</code></td><td></td>
     * <tr><td><code>{@link #LeStyle_per_height com.lenovo.magicplus:per_height}</code></td><td></td>
     * <tr><td><code>{@link #LeStyle_weight com.lenovo.magicplus:weight}</code></td><td></td>
     * </table>
     * @see #LeStyle_min_width
     * @see #LeStyle_max_width
     * @see #LeStyle_per_width
     * @see #LeStyle_max_height
     * @see #LeStyle_min_height
     * @see #LeStyle_per_height
     * @see #LeStyle_weight
     */
    public static final int[] LeStyle = {
        0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045,
        0x7f010046, 0x7f010047, 0x7f010048
    };
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#min_width}
     * attribute's value can be found in the {@link #LeStyle} array.
     */
    public static final int LeStyle_min_width = 0;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#max_width}
     * attribute's value can be found in the {@link #LeStyle} array.
     */
    public static final int LeStyle_max_width = 1;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#per_width}
     * attribute's value can be found in the {@link #LeStyle} array.
     */
    public static final int LeStyle_per_width = 2;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#max_height}
     * attribute's value can be found in the {@link #LeStyle} array.
     */
    public static final int LeStyle_max_height = 3;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#min_height}
     * attribute's value can be found in the {@link #LeStyle} array.
     */
    public static final int LeStyle_min_height = 4;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#per_height}
     * attribute's value can be found in the {@link #LeStyle} array.
     */
    public static final int LeStyle_per_height = 5;
    /**
     * <p>This symbol is the offset where the {@link com.lenovo.magicplus.R.attr#weight}
     * attribute's value can be found in the {@link #LeStyle} array.
     */
    public static final int LeStyle_weight = 6;
    }
}
