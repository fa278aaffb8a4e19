/*
 * Holds the app's fixed colour constants and shared font state, and builds styled views. Fonts are
 * resolved lazily: loadBaseFont tries bundled font assets, then the system sans-serif, and the
 * medium, bold and display weights derive from that base through withWeight. initFonts can preset
 * all of them. Factory methods such as createText, createButton and createInputField tag each view
 * with a font role, which applyFonts later reads to set typefaces again across a whole view tree.
 * The layout helpers convert dp to pixels, and when a view has no margin-capable layout params
 * yet, they park its margins in a weak map keyed by the view.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputType;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.qazvinjobs.mobile.MainActivity;
import ir.qazvinjobs.mobile.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class ColorPalette {
	/**
	 * Each colour is built with Color.rgb, so every constant is fully opaque (alpha 255).
	 */
	public final static int navyColor = Color.rgb( 25, 46, 78 );
	public final static int navyDarkColor = Color.rgb( 16, 32, 54 );
	public final static int orangeColor = Color.rgb( 255, 137, 0 );
	public final static int orangeDarkColor = Color.rgb( 227, 112, 0 );
	public final static int creamColor = Color.rgb( 255, 244, 229 );
	public final static int tealColor = Color.rgb( 17, 156, 145 );
	public final static int tealDarkColor = Color.rgb( 8, 120, 113 );
	public final static int mintColor = Color.rgb( 228, 248, 245 );
	public final static int lightGrayColor = Color.rgb( 246, 247, 250 );
	public final static int textDarkColor = Color.rgb( 31, 41, 55 );
	public final static int textGrayColor = Color.rgb( 107, 114, 128 );
	public final static int borderColor = Color.rgb( 229, 234, 241 );
	public final static int surfaceColor = Color.rgb( 237, 240, 244 );
	public final static int greenColor = Color.rgb( 22, 157, 105 );
	public final static int redColor = Color.rgb( 196, 52, 66 );
	public final static int purpleColor = Color.rgb( 111, 78, 193 );
	// The dark story-card base, the same navy as the story bitmap's background.
	public final static int cardColor = Color.rgb( 20, 38, 63 );
	/**
	 * Holds pixel margins {left, top, right, bottom} for views whose layout params could not take
	 * them yet. The weak keys let a view be collected without its entry keeping it alive, and the
	 * synchronized wrapper guards concurrent put and remove.
	 */
	public final static Map marginsByView = Collections.synchronizedMap( new WeakHashMap() );
	/**
	 * Shared typeface cache, null until initFonts or one of the lazy getters fills it. Once a
	 * field is set, the getters return it unchanged.
	 */
	public static android.graphics.Typeface baseFont;
	public static android.graphics.Typeface mediumFont;
	public static android.graphics.Typeface boldFont;
	public static android.graphics.Typeface displayFont;
	/**
	 * loadBaseFont sets this only when an asset font loads. It stays false after a system
	 * fallback, so initFonts can still install its own fonts afterwards.
	 */
	public static boolean fontsLoaded = false;

	// Sets the app's fonts; does nothing once they are loaded.
	public static synchronized void initFonts(Typeface base, Typeface medium, Typeface bold, Typeface display) {
		if (fontsLoaded) {
			return;
		}
		// A null argument keeps whatever base font is already cached.
		if (base != null) {
			baseFont = base;
		}
		if (medium != null) {
			mediumFont = medium;
		} else if (baseFont != null) {
			// With no medium font supplied, the bold style of the base font is used, so medium and
			// bold look the same here.
			mediumFont = Typeface.create(baseFont, Typeface.BOLD);
		}
		if (bold != null) {
			boldFont = bold;
		} else if (baseFont != null) {
			boldFont = Typeface.create(baseFont, Typeface.BOLD);
		}
		if (display != null) {
			displayFont = display;
		} else if (boldFont != null) {
			// With no display font supplied, it reuses the bold typeface.
			displayFont = boldFont;
		}
		// Marks the fonts as loaded only when a base font exists. A call with every argument null
		// and nothing cached leaves later calls free to try again.
		fontsLoaded = (baseFont != null);
	}

	public static Typeface loadBaseFont( Context context ) {
		// The base font is loaded once, and every later call returns the cached typeface.
		if ( baseFont == null ) {
			// Paths are tried in order, and the first asset that loads wins.
			String[] paths = {
					"fonts/Estedad-VF.ttf",
					"fonts/Estedad-Regular.ttf",
					"fonts/IRANSansX-Regular.ttf",
					"fonts/IRANSans-Regular.ttf",
					"fonts/IRANSansWeb.ttf"
			};

			Typeface loaded = null;
			// Assets are read through the application context. A null context skips straight to
			// the system fallback.
			Context appContext = context == null ? null : context.getApplicationContext();
			if ( appContext != null ) {
				for ( int i = 0; i < paths.length; i++ ) {
					try {
						loaded = Typeface.createFromAsset( appContext.getAssets(), paths[i] );
					}
					catch ( Exception ignored ) {
						// A missing or unreadable asset throws, so the loop moves on to the next
						// path.
						loaded = null;
					}
					if ( loaded != null ) {
						fontsLoaded = true;
						break;
					}
				}
			}
			if ( loaded == null ) {
				// If no asset loaded, the system sans-serif is used, and Typeface.DEFAULT is the
				// last resort. Either way baseFont ends up non-null.
				loaded = Typeface.create( "sans-serif", Typeface.NORMAL );
				if ( loaded == null ) {
					loaded = Typeface.DEFAULT;
				}
			}

			baseFont = loaded;
		}
		return baseFont;
	}

	public static Typeface getMediumFont( Context context ) {
		if ( mediumFont == null ) {
			// Weight 500 is requested. Where withWeight falls back to a style, 500 is below 600
			// and maps to NORMAL.
			mediumFont = withWeight( loadBaseFont( context ), 500 );
		}
		return mediumFont;
	}

	public static Typeface getBoldFont( Context context ) {
		if ( boldFont == null ) {
			boldFont = withWeight( loadBaseFont( context ), 700 );
		}
		return boldFont;
	}

	// Applies the fonts to the view and, recursively, to its children.
	public static void applyFonts( View view ) {
		if ( view == null ) {
			return;
		}

		if ( view instanceof TextView ) {
			TextView textView = (TextView) view;
			// The role tag is written by the create* factories ("normal", "bold", "medium" or
			// "display") and selects the typeface below.
			Object role = textView.getTag( R.id.qz_font_role );
			// EditText is tested first because it is also a TextView. Input fields always get the
			// base font, whatever their tag says.
			if ( textView instanceof EditText ) {
				textView.setTypeface( ColorPalette.loadBaseFont( textView.getContext() ) );
			} else if ( textView instanceof Button || textView instanceof CheckBox || "medium".equals( role ) ) {
				textView.setTypeface( ColorPalette.getMediumFont( textView.getContext() ) );
			} else if ( "display".equals( role ) ) {
				Context context = textView.getContext();
				// The display typeface is derived lazily at weight 800 and shared with
				// createDisplayText through the same static field.
				if ( ColorPalette.displayFont == null ) {
					ColorPalette.displayFont = ColorPalette.withWeight( ColorPalette.loadBaseFont( context ), 800 );
				}
				textView.setTypeface( ColorPalette.displayFont );
			} else if ( "bold".equals( role ) ) {
				textView.setTypeface( ColorPalette.getBoldFont( textView.getContext() ) );
			} else {
				textView.setTypeface( ColorPalette.loadBaseFont( textView.getContext() ) );
			}
			// Font padding and letter spacing are reset on every text view visited, not only on
			// tagged ones.
			textView.setIncludeFontPadding( false );
			textView.setLetterSpacing( 0 );
		}

		// Recurses depth-first into children, so calling this on a root styles the whole tree.
		if ( view instanceof ViewGroup ) {
			ViewGroup group = (ViewGroup) view;
			for ( int index = 0; index < group.getChildCount(); index++ ) {
				applyFonts( group.getChildAt( index ) );
			}
		}
	}

	public static Typeface withWeight( Typeface base, int weight ) {
		if ( base == null ) {
			return Typeface.DEFAULT;
		}
		// TypefaceUtils.withWeight is tried only on API 28 and later. Any exception it throws
		// falls through to the style-based fallback.
		if ( Build.VERSION.SDK_INT >= 28 ) {
			try {
				return TypefaceUtils.withWeight( base, weight );
			}
			catch ( Exception ignored ) {
			}
		}
		// The fallback maps a weight to a style. For example, 500 gives NORMAL, while 700 and 800
		// give BOLD.
		return Typeface.create( base, weight >= 600 ? Typeface.BOLD : Typeface.NORMAL );
	}

	public static int dpToPx(Context context, float dp) {
		// Scales by the display density and rounds. For example, 14 dp at density 2.75 gives 38.5,
		// which rounds to 39 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static int blendColors(int startColor, int endColor, float ratio) {
		// The ratio is clamped to 0..1, and each channel is interpolated on its own. For example,
		// navy (25,46,78) to orange (255,137,0) at 0.5 gives (140,92,39). Alpha is dropped and the
		// result is opaque.
		float clampedRatio = Math.max( 0f, Math.min( 1f, ratio ) );
		int r = Math.round( Color.red( startColor ) + ( Color.red( endColor ) - Color.red( startColor ) ) * clampedRatio );
		int g = Math.round( Color.green( startColor ) + ( Color.green( endColor ) - Color.green( startColor ) ) * clampedRatio );
		int b = Math.round( Color.blue( startColor ) + ( Color.blue( endColor ) - Color.blue( startColor ) ) * clampedRatio );
		return Color.rgb( r, g, b );
	}

	public static GradientDrawable roundedBackground( int color, float radiusDp, Context context ) {
		GradientDrawable background = new GradientDrawable();
		background.setColor( color );
		// The corner radius is given in dp and converted to pixels here.
		background.setCornerRadius( dpToPx( context, radiusDp ) );
		return background;
	}

	public static GradientDrawable roundedBorderBackground( int color, int borderColor, float radiusDp, Context context ) {
		GradientDrawable background = roundedBackground( color, radiusDp, context );
		// Adds a 1 dp stroke on top of the filled rounded shape.
		background.setStroke( dpToPx( context, 1 ), borderColor );
		return background;
	}

	public static MarginLinearLayout createHorizontalRow(Context context) {
		MarginLinearLayout row = new MarginLinearLayout(context);
		row.setOrientation(MarginLinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// Right-to-left direction places the first child at the right edge.
		row.setLayoutDirection( MarginLinearLayout.LAYOUT_DIRECTION_RTL );
		return row;
	}

	public static MarginLinearLayout createColumn(Context context) {
		MarginLinearLayout column = new MarginLinearLayout(context);
		column.setOrientation(MarginLinearLayout.VERTICAL);
		column.setLayoutDirection( MarginLinearLayout.LAYOUT_DIRECTION_RTL );
		return column;
	}

	public static void setMarginsDp(View view, int left, int top, int right, int bottom, Context context) {
		int leftPx = dpToPx(context, left);
		int topPx = dpToPx(context, top);
		int rightPx = dpToPx(context, right);
		int bottomPx = dpToPx(context, bottom);
		ViewGroup.LayoutParams currentParams = view.getLayoutParams();

		// When the view already has margin-capable params, the margins are applied at once and any
		// pending entry is dropped.
		if (currentParams instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) currentParams;
			marginParams.setMargins(leftPx, topPx, rightPx, bottomPx);
			view.setLayoutParams(marginParams);
			// Removing the entry keeps an older stored margin from being used again for this view.
			ColorPalette.marginsByView.remove( view );
			return;
		}
		// Without margin params, the pixel values are stored in the order left, top, right, bottom
		// for later use.
		ColorPalette.marginsByView.put( view, new int[]{ leftPx, topPx, rightPx, bottomPx } );
	}

	// A 1 dp line in the border colour.
	public static View createDivider( Context context ) {
		View divider = new View( context );
		divider.setBackgroundColor( borderColor );
		// Only the minimum height is set. The line's width and final height come from the layout
		// params it is given.
		divider.setMinimumHeight( dpToPx( context, 1 ) );
		return divider;
	}

	public static LinearLayout.LayoutParams createMatchWrapParams() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	public static TextView createText(Context context, String value, float textSize, int color, boolean isBold) {
		TextView textView = new TextView(context);
		textView.setText(value);
		textView.setTextSize(textSize);
		textView.setTextColor(color);
		// Text is right-aligned and uses right-to-left direction.
		textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		textView.setTextDirection(View.TEXT_DIRECTION_RTL);
		textView.setTypeface(isBold ? ColorPalette.getBoldFont(context) : ColorPalette.loadBaseFont(context));
		// Records the role so that a later applyFonts pass picks the same weight.
		textView.setTag(R.id.qz_font_role, isBold ? "bold" : "normal");
		textView.setIncludeFontPadding(false);
		textView.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
		textView.setLetterSpacing(0);
		// Line spacing adds 1.6 dp to each line on top of a 1.2 multiplier.
		textView.setLineSpacing(dpToPx(context, 1.6f), 1.2f);
		return textView;
	}

	public static TextView createDisplayText( MainActivity activity, String value, float textSize, int color ) {
		// The text is first built as bold, then its typeface and tag are overridden with the
		// display font.
		TextView textView = createText(activity, value, textSize, color, true);
		if (ColorPalette.displayFont == null) {
			ColorPalette.displayFont = ColorPalette.withWeight(ColorPalette.loadBaseFont(activity), 800);
		}
		textView.setTypeface(ColorPalette.displayFont);
		textView.setTag(R.id.qz_font_role, "display");
		textView.setLetterSpacing( 0 );
		return textView;
	}

	public static Button createButton(Context context, String value, int backgroundColor, int textColor) {
		Button button = new Button(context);
		button.setText(value);
		button.setTextColor(textColor);
		button.setTextSize(12.8f);
		button.setAllCaps(false);
		button.setSingleLine(true);
		button.setEllipsize(TextUtils.TruncateAt.END);
		button.setTypeface(ColorPalette.getMediumFont(context));
		// The medium tag matches what applyFonts already gives every Button.
		button.setTag(R.id.qz_font_role, "medium");
		button.setIncludeFontPadding( false );
		button.setLetterSpacing( 0 );
		button.setGravity( Gravity.CENTER );
		button.setBackground(roundedBackground(backgroundColor, 14, context));
		button.setPadding(dpToPx(context, 12), dpToPx(context, 6), dpToPx(context, 12), dpToPx(context, 6));
		// Both the TextView minimum and the View minimum are set to 44 dp.
		button.setMinHeight(dpToPx(context, 44));
		button.setMinimumHeight(dpToPx(context, 44));
		// A null state list animator removes the default elevation change when the button is
		// pressed.
		button.setStateListAnimator(null);
		return button;
	}

	public static EditText createMultilineInput(MainActivity activity, String hint) {
		EditText input = createInputField(activity, hint, true);
		// Raises the 3 to 8 line range set by createInputField to 10 to 18 lines, with a taller
		// minimum height.
		input.setMinLines(10);
		input.setMaxLines(18);
		input.setMinHeight(dpToPx(activity, 240));
		input.setVerticalScrollBarEnabled(true);
		input.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
		input.setGravity(Gravity.TOP | Gravity.RIGHT);
		input.setPadding(dpToPx(activity, 14), dpToPx(activity, 14), dpToPx(activity, 14), dpToPx(activity, 14));
		return input;
	}

	public static EditText createInputField(Context context, String hint, boolean multiline) {
		EditText input = new EditText(context);
		input.setHint(hint);
		input.setTextSize(13.6f);
		input.setTextColor(textDarkColor);
		input.setHintTextColor(Color.rgb(137, 148, 161));
		// Multiline fields start text at the top, and single-line fields centre it vertically.
		// Both are right-aligned.
		input.setGravity((multiline ? Gravity.TOP : Gravity.CENTER_VERTICAL) | Gravity.RIGHT);
		input.setTextDirection( android.view.View.TEXT_DIRECTION_RTL );
		input.setTypeface(loadBaseFont(context));
		input.setTag(R.id.qz_font_role, "normal");
		input.setIncludeFontPadding( false );
		input.setLetterSpacing( 0 );
		input.setBreakStrategy( Layout.BREAK_STRATEGY_SIMPLE );
		input.setBackground(roundedBorderBackground(Color.WHITE, borderColor, 14, context));
		input.setPadding(dpToPx(context, 14), dpToPx(context, 10), dpToPx(context, 14), dpToPx(context, 10));
		input.setSingleLine(!multiline);
		if (multiline) {
			input.setMinLines(3);
			input.setMaxLines(8);
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			// Multiline fields show no IME action, so Enter inserts a newline. Single-line fields
			// offer Next to move focus.
			input.setImeOptions(EditorInfo.IME_ACTION_NONE);
		} else {
			input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
		input.setMinHeight(dpToPx(context, 50));
		// Each field gets its own focus listener, built with the same context.
		input.setOnFocusChangeListener( new FieldFocusListener( context ) );
		return input;
	}

	public static MarginLinearLayout createCard( Context context ) {
		MarginLinearLayout card = createColumn(context);
		card.setPadding(dpToPx(context, 16), dpToPx(context, 16), dpToPx(context, 16), dpToPx(context, 16));
		card.setBackground(roundedBorderBackground(Color.WHITE, borderColor, 18, context));
		// Uses a 0.5 dp elevation for a light shadow.
		card.setElevation(dpToPx(context, 0.5f));
		card.setClipToOutline(false);
		return card;
	}

	public static ImageView createIcon(MainActivity activity, int resource, int tintColor, int size) {
		ImageView imageView = new ImageView(activity);
		imageView.setImageResource(resource);
		imageView.setImageTintList(ColorStateList.valueOf(tintColor));
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setPadding(dpToPx(activity, 4), dpToPx(activity, 4), dpToPx(activity, 4), dpToPx(activity, 4));
		// The size is in dp and sets only minimum dimensions. The 4 dp padding on each side is
		// inside that size.
		imageView.setMinimumWidth(dpToPx(activity, size));
		imageView.setMinimumHeight(dpToPx(activity, size));
		return imageView;
	}
}
