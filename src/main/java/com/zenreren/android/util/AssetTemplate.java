/*
 * Loads the whole asset into memory, decodes it with the given charset and replaces every ${name}
 * match in one pass of appendReplacement and appendTail.
 */
package com.zenreren.android.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a text asset and fills its ${name} placeholders.
 */
public class AssetTemplate {

    /**
     * What happens to a placeholder that has no value: KEEP leaves it as it stands.
     */
    public enum MissingPolicy {
        KEEP
    }

    /**
     * Names may hold letters, digits, underscore, dot and hyphen; "${a b}" does not match and
     * stays as written.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([A-Za-z0-9_.-]+)\\}");

    /**
     * Each placeholder takes its value from vars, else from fallback (which may be null); one
     * found in neither is handled by the policy.
     */
    public static String renderFromAsset(Context context, String assetName, Map<String, ?> vars, Charset charset, MissingPolicy policy, Map<String, ?> fallback) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = context.getAssets().open(assetName)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        Matcher matcher = PLACEHOLDER.matcher(new String(bytes.toByteArray(), charset));
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            Object value = vars.get(matcher.group(1));
            // A key that is present in vars but mapped to null also falls through to fallback.
            if (value == null && fallback != null) {
                value = fallback.get(matcher.group(1));
            }
            String replacement = value != null ? String.valueOf(value) : matcher.group();
            // quoteReplacement keeps a $ or a backslash in a value from being read as a group
            // reference. Example: vars {port: 1080} turns "p=${port}" into "p=1080".
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
