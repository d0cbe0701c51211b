/*
 * Builds and fills item views for a password string, one per char: createViewHolder inflates a
 * character layout and bindViewHolder writes the character, its color and its number into it.
 */
package app.auth;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One item a character of the password: the character and its 1-based position, in a color that
 * tells letters, digits and symbols apart.
 */
final class PasswordAdapter {
    private final String password;

    PasswordAdapter(String password) {
        this.password = password;
    }

    final int getItemCount() {
        // Counts UTF-16 chars, so a character outside the Basic Multilingual Plane takes two
        // items.
        return password.length();
    }

    final PasswordItemViewHolder createViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.auth_item_password_char, parent, false);
        return new PasswordItemViewHolder(parent.getContext(), parent, itemView);
    }

    final void bindViewHolder(PasswordItemViewHolder holder, int position) {
        char c = password.charAt(position);
        TextView character = holder.itemView.findViewById(R.id.password_char);
        character.setText(String.valueOf(c));
        // For "a1#" the items are a in the letter color numbered 1, 1 in the digit color numbered
        // 2 and # in the symbol color numbered 3.
        character.setTextColor(ColorResolver.resolve(holder.context, Character.isLetter(c) ? R.color.password_char_letter
                : Character.isDigit(c) ? R.color.password_char_digit : R.color.password_char_symbol));
        ((TextView) holder.itemView.findViewById(R.id.password_char_index)).setText(String.valueOf(position + 1));
    }
}
