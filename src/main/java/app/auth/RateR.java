package app.auth;

/**
 * The app's resources that the rate prompt uses.
 */
final class RateR {
    private RateR() {
    }

    static final class string {
        static final int dra_rate_app = R.string.dra_rate_app;
    }

    static final class layout {
        static final int app_rate = R.layout.app_rate;
    }

    static final class id {
        static final int dar_close = R.id.dar_close;
        static final int dar_rate_element = R.id.dar_rate_element;
        static final int dar_container = R.id.dar_container;
    }

    static final class drawable {
        static final int ic_action_remove = R.drawable.ic_action_remove;
        static final int selectable_button_light = R.drawable.selectable_button_light;
        static final int selectable_button_dark = R.drawable.selectable_button_dark;
    }
}
