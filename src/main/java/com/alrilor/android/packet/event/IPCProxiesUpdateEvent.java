/*
 * Carries a proxy update under the type string "ipc-proxies-update": chicago_p, chicago_u, a
 * proxy_list_mode string and a list of CloudServerDto. Every field starts null and is filled by
 * the setters, and newInstance returns such an empty object.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.model.CloudServerDto;

import java.util.List;

public class IPCProxiesUpdateEvent extends WebviewEvent {
    public static final String EVENT_TYPE = "ipc-proxies-update";

    private String chicago_p;
    private String chicago_u;
    private String proxy_list_mode;
    private List<CloudServerDto> servers;

    public String getChicago_p() {
        return chicago_p;
    }

    public String getChicago_u() {
        return chicago_u;
    }

    public String getProxy_list_mode() {
        return proxy_list_mode;
    }

    public List<CloudServerDto> getServers() {
        return servers;
    }

    public void setChicago_p(String chicago_p) {
        this.chicago_p = chicago_p;
    }

    public void setChicago_u(String chicago_u) {
        this.chicago_u = chicago_u;
    }

    public void setProxy_list_mode(String proxy_list_mode) {
        this.proxy_list_mode = proxy_list_mode;
    }

    /**
     * Stores the caller's list itself, not a copy, so later edits to that list show through
     * getServers.
     */
    public void setServers(List<CloudServerDto> servers) {
        this.servers = servers;
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }

    @Override
    public IPCProxiesUpdateEvent newInstance() {
        return new IPCProxiesUpdateEvent();
    }

}
