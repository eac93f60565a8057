/*
 * Carries setup data under the type string "ipc-setup-ngrouter": the same chicago_p, chicago_u,
 * proxy_list_mode and servers fields as IPCProxiesUpdateEvent, plus routing settings, rules,
 * server_ids, sid, start_time, white_domains, white_ips and a wifi flag. There is no constructor
 * taking values, so newInstance returns an object whose strings and lists are null, whose numbers
 * are zero and whose wifi flag is false, and callers fill it through the setters. No field is
 * checked or normalized on the way in or out.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.model.RuleDto;

import java.util.List;

public class IPCSetupNgrouterEvent extends WebviewEvent {
    public final static String EVENT_TYPE = "ipc-setup-ngrouter";

    private String chicago_p;
    private String chicago_u;
    private String proxy_list_mode;
    private String routing_final_route;
    /**
     * A plain int with no range check; if it is never set it reads as 0.
     */
    private int routing_ip_rule;
    private String routing_mode;
    private String routing_strategy;
    /**
     * The list setters for rules, server_ids, servers, white_domains and white_ips keep the
     * caller's list reference, so the event and the caller share one list object.
     */
    private List<RuleDto> rules;
    /**
     * Nothing ties server_ids to the entries in servers; the two lists are set on their own and
     * may differ in length or content.
     */
    private List<String> server_ids;
    private List<CloudServerDto> servers;
    private String sid;
    /**
     * Held as a long, so values beyond the int range fit; if it is never set it reads as 0.
     */
    private long start_time;
    private List<String> white_domains;
    private List<String> white_ips;
    private boolean wifi;

    public String getChicago_p() {
        return chicago_p;
    }

    public String getChicago_u() {
        return chicago_u;
    }

    public String getProxy_list_mode() {
        return proxy_list_mode;
    }

    public String getRouting_final_route() {
        return routing_final_route;
    }

    public int getRouting_ip_rule() {
        return routing_ip_rule;
    }

    public String getRouting_mode() {
        return routing_mode;
    }

    public String getRouting_strategy() {
        return routing_strategy;
    }

    public List<RuleDto> getRules() {
        return rules;
    }

    public List<String> getServer_ids() {
        return server_ids;
    }

    public List<CloudServerDto> getServers() {
        return servers;
    }

    public String getSid() {
        return sid;
    }

    public long getStart_time() {
        return start_time;
    }

    public List<String> getWhite_domains() {
        return white_domains;
    }

    public List<String> getWhite_ips() {
        return white_ips;
    }

    public boolean isWifi() {
        return wifi;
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

    public void setRouting_final_route(String routing_final_route) {
        this.routing_final_route = routing_final_route;
    }

    public void setRouting_ip_rule(int routing_ip_rule) {
        this.routing_ip_rule = routing_ip_rule;
    }

    public void setRouting_mode(String routing_mode) {
        this.routing_mode = routing_mode;
    }

    public void setRouting_strategy(String routing_strategy) {
        this.routing_strategy = routing_strategy;
    }

    public void setRules(List<RuleDto> rules) {
        this.rules = rules;
    }

    public void setServer_ids(List<String> server_ids) {
        this.server_ids = server_ids;
    }

    public void setServers(List<CloudServerDto> servers) {
        this.servers = servers;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setWhite_domains(List<String> white_domains) {
        this.white_domains = white_domains;
    }

    public void setWhite_ips(List<String> white_ips) {
        this.white_ips = white_ips;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }

    @Override
    public IPCSetupNgrouterEvent newInstance() {
        return new IPCSetupNgrouterEvent();
    }
}
