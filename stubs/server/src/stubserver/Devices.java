/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * index/registerdevice endpoint.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * index/registerdevice (Config.YOUR_SERVER_URL): the app's push registrations, a form POST from
 * Controller. A register sends regId, devId and shopUserName and is kept in memory under regId (a
 * second one for the same regId replaces the first); unregister=1 with a regId drops it. Answers
 * "1" when the request registered or dropped a device, "0" when it lacks regId (or devId to
 * register) or names a regId that is not registered.
 */
public final class Devices implements Endpoint {
    /** regId to {devId, shopUserName}. */
    private final Map<String, String[]> devices = new LinkedHashMap<>();

    @Override
    public synchronized Answer answer(Request request) {
        if (!request.method.equals("POST")) return Answer.status(405, "POST only");
        if (!request.has("regId")) return Answer.text("0");
        String regId = request.param("regId");
        if ("1".equals(request.param("unregister")))
            return Answer.text(devices.remove(regId) != null ? "1" : "0");
        if (!request.has("devId")) return Answer.text("0");
        devices.put(regId, new String[] {request.param("devId"), request.param("shopUserName", "")});
        return Answer.text("1");
    }
}
