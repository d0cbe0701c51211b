package app.auth;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import java.util.ArrayList;
import java.util.List;

/**
 * The icon styles an entry can wear: the known styles (a title, a site and a color each; the
 * "creditcard" style marks a card) and the plain style, a square in the entry's own color.
 */
final class IconHelper {
    /** style, title, url, color, card: the known styles in the order the picker lists them. */
    private static final String[][] KNOWN = {
            {"login", "Login", "http://", "#3366CC", ""},
            {"creditcard", "Credit card", "", "#2E7D32", "card"},
            {"email", "Email", "http://mail.example.com", "#C62828", ""},
            {"bank", "Bank", "http://bank.example.com", "#00695C", ""},
            {"shop", "Shop", "http://shop.example.com", "#EF6C00", ""},
            {"social", "Social", "http://social.example.com", "#6A1B9A", ""},
            {"wifi", "Wi-Fi", "", "#455A64", ""},
    };

    final Context context;

    IconHelper(Context context) {
        this.context = context;
    }

    /** An entry's icon style: a known style keeps its icon and site, any other is plain. */
    final IconStyle buildStyle(String style, String color, String title) {
        String[] known = find(style);
        String url = known == null ? "" : known[2];
        return buildStyle(style, title, color, url, known != null && !known[4].isEmpty(), known == null);
    }

    final IconStyle buildStyle(String style, String title, String color, String url, boolean card, boolean plain) {
        return new IconStyle(style == null ? "" : style, title == null ? "" : title, color == null ? "" : color,
                url == null ? "" : url, card, plain);
    }

    /** The known style named name (style or title, any case) or serving url; null for none. */
    final IconStyle findStyle(String name, String url, String packageName) {
        for (String[] known : KNOWN) {
            boolean byName = name != null && (known[0].equalsIgnoreCase(name) || known[1].equalsIgnoreCase(name));
            boolean byUrl = url != null && !known[2].isEmpty() && !known[2].equals("http://") && url.startsWith(known[2]);
            boolean byPackage = packageName != null && packageName.toLowerCase().contains("." + known[0]);
            if (byName || byUrl || byPackage) {
                return buildStyle(known[0], known[1], known[3], known[2], !known[4].isEmpty(), false);
            }
        }
        return null;
    }

    /** The known styles, for the picker. */
    final List<IconStyle> knownStyles() {
        List<IconStyle> styles = new ArrayList<>();
        for (String[] known : KNOWN) {
            styles.add(buildStyle(known[0], known[1], known[3], known[2], !known[4].isEmpty(), false));
        }
        return styles;
    }

    private static String[] find(String style) {
        for (String[] known : KNOWN) {
            if (known[0].equals(style)) {
                return known;
            }
        }
        return null;
    }

    /**
     * A style, its title, color ("#RRGGBB"), site and whether it is a card's; the icon is a square
     * in the color (the default color when it is not one).
     */
    final class IconStyle {
        final String style, title, color, url;
        final boolean card, plain;
        final Drawable iconDrawable;

        IconStyle(String style, String title, String color, String url, boolean card, boolean plain) {
            this.style = style;
            this.title = title;
            this.color = color;
            this.url = url;
            this.card = card;
            this.plain = plain;
            int fill;
            try {
                fill = Color.parseColor(color);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                fill = ColorResolver.resolve(context, R.color.fsFaintBlue);
            }
            int size = (int) (48 * context.getResources().getDisplayMetrics().density);
            ShapeDrawable square = new ShapeDrawable(new RectShape());
            square.getPaint().setColor(fill);
            square.setIntrinsicWidth(size);
            square.setIntrinsicHeight(size);
            this.iconDrawable = square;
        }
    }
}
