/*
 * Adapts an int callback into an object consumer: each int is first mapped through an IntFunction,
 * and the result is handed to a Consumer. The nested ViewIds is one such IntFunction, resolving an
 * int through a ViewLookup, and it also holds a set of named integer id constants. Pairing a
 * ViewIds with a Consumer lets a stream of ids feed looked-up objects to that consumer.
 */
package app.auth;

import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;

public final class IntConsumerAdapter implements IntConsumer {
    private Consumer consumer;
    private IntFunction function;

    /**
     * Leaves both fields null, so accept throws NullPointerException unless the two-argument
     * constructor was used.
     */
    public IntConsumerAdapter() {}

    public IntConsumerAdapter(Consumer consumer, IntFunction function) {
        this.consumer = consumer;
        this.function = function;
    }

    /**
     * The mapping happens first, so whatever the function returns, including null, is what the
     * consumer receives; an exception from either call propagates to the caller.
     */
    @Override
    public final void accept(int value) {
        consumer.accept(function.apply(value));
    }

    /**
     * Int-to-object mapping backed by a ViewLookup. The constants below are not read by apply,
     * which forwards whatever int it is given.
     */
    public static final class ViewIds implements IntFunction {
        public static final int action_container = 2131230802;
        public static final int action_divider = 2131230805;
        public static final int action_image = 2131230812;
        public static final int action_text = 2131230819;
        public static final int actions = 2131230821;
        public static final int async = 2131230863;
        public static final int blocking = 2131230871;
        public static final int chronometer = 2131230925;
        public static final int forever = 2131231011;
        public static final int ghost_view = 2131231016;
        public static final int icon = 2131231036;
        public static final int icon_group = 2131231038;
        public static final int info = 2131231045;
        public static final int italic = 2131231049;
        public static final int line1 = 2131231066;
        public static final int line3 = 2131231067;
        public static final int normal = 2131231115;
        public static final int notification_background = 2131231116;
        public static final int notification_main_column = 2131231117;
        public static final int notification_main_column_container = 2131231118;
        public static final int parent_matrix = 2131231135;
        public static final int right_icon = 2131231175;
        public static final int right_side = 2131231176;
        public static final int save_image_matrix = 2131231179;
        public static final int save_non_transition_alpha = 2131231180;
        public static final int save_scale_type = 2131231181;
        public static final int tag_transition_group = 2131231272;
        public static final int tag_unhandled_key_event_manager = 2131231273;
        public static final int tag_unhandled_key_listeners = 2131231274;
        public static final int text = 2131231281;
        public static final int text2 = 2131231282;
        public static final int time = 2131231293;
        public static final int title = 2131231296;
        public static final int transition_current_scene = 2131231306;
        public static final int transition_layout_save = 2131231307;
        public static final int transition_position = 2131231308;
        public static final int transition_scene_layoutid_cache = 2131231309;
        public static final int transition_transform = 2131231310;
        private ViewLookup source;

        /**
         * With no source set, apply throws NullPointerException; use the ViewLookup constructor
         * instead.
         */
        public ViewIds() {}

        public ViewIds(ViewLookup source) {
            this.source = source;
        }

        @Override
        public final Object apply(int value) {
            return source.get(value);
        }
    }
}
