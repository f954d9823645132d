package stubserver;

/**
 * One answer of the stand-in web server: registered in StubServer under the string resource's
 * name (the first path segment or segments of the request).
 */
public interface Endpoint {
    Answer answer(Request request) throws Exception;
}
