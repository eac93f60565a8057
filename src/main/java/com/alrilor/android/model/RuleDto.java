package com.alrilor.android.model;

/**
 * A routing rule as the web view sends it; only the VPN side reads its fields, from the event's
 * own JSON.
 */
public class RuleDto {
}
