/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: what each
 * of its answers implements.
 */
package stubserver;

/**
 * One answer of the stand-in web server: registered in StubServer under the string resource's
 * name (the first path segment or segments of the request).
 */
public interface Endpoint {
    Answer answer(Request request) throws Exception;
}
