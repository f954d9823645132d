/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * ItemUrl, ItemValueUrl, ItemValueFieldUrl and ListFieldValueUrl endpoints.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ItemUrl, ItemValueUrl, ItemValueFieldUrl, ListFieldValueUrl: one seed table for the app's local
 * data refresh, {"data":[...]}, each row with every column of the app's table in its column order
 * (a key the seed row leaves out is sent as null).
 */
public final class TableData implements Endpoint {
    private final String table;
    private final String[] columns;

    public TableData(String table, String... columns) {
        this.table = table;
        this.columns = columns;
    }

    @Override
    public Answer answer(Request request) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject row : Data.rows(table)) {
            JSONObject o = new JSONObject();
            for (String c : columns) o.put(c, row.has(c) ? row.get(c) : JSONObject.NULL);
            data.put(o);
        }
        return Answer.json(new JSONObject().put("data", data));
    }
}
