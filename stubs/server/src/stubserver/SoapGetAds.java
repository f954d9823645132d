/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * Service/GetAds endpoint.
 */
package stubserver;

import org.json.JSONObject;

/**
 * Service/GetAds/: the SOAP 1.1 service GetAds (namespace http://tempuri.org/). A POST answers an
 * envelope whose GetAdsResponse/GetAdsResult text is page pageIndex of the published ads as JSON,
 * {"Ads":[...]}, as the ad lists read them; any other method gets 405.
 */
public final class SoapGetAds implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        if (!"POST".equals(request.method)) return Answer.status(405, "POST a SOAP envelope");
        String json = new JSONObject().put("Ads", AdSearch.list(request, AdSearch.search(request))).toString();
        return Answer.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + "<GetAdsResponse xmlns=\"http://tempuri.org/\"><GetAdsResult>" + Answer.escape(json)
                + "</GetAdsResult></GetAdsResponse></soap:Body></soap:Envelope>");
    }
}
