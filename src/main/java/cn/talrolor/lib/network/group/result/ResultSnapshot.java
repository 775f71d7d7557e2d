/*
 * Carries a group's URL-to-response map to its listeners and callbacks.
 */
package cn.talrolor.lib.network.group.result;

import cn.talrolor.lib.network.request.model.HttpResponse;

import java.util.HashMap;
import java.util.Map;

public class ResultSnapshot {
    private Map<String, HttpResponse> results;

    public ResultSnapshot(Map<String, HttpResponse> results) {
        this.results = results;
    }

    public Map<String, HttpResponse> getResults() {
        // A null map reads as a new empty map, so callers can iterate without a null check.
        return results == null ? new HashMap<String, HttpResponse>() : results;
    }

    public void setResults(Map<String, HttpResponse> results) {
        this.results = results;
    }
}
