package app.auth;

/**
 * AnalyticsEvent under the name some callers use; Kind names its event types.
 */
public final class TrackedError extends AnalyticsEvent {
    public static final class Kind {
        public static final EventType USER = EventType.USER;
        public static final EventType OTHER = EventType.OTHER;
    }

    public TrackedError(String name, String code, EventType type, String message) {
        super(name, code, type, message);
    }
}
