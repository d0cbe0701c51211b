package app.auth;

/**
 * Something that is told about responses.
 */
public interface ResponseBase {
}
