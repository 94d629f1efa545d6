// Stand-in for the Ralbetia SDK's request signer: adds a SHA-1 signature over the keys present.
package com.ralbetia;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSigner {

    public static void sign(JSONObject json) throws JSONException {
        List<String> keys = new ArrayList<String>();
        for (Iterator<String> it = json.keys(); it.hasNext();)
            keys.add(it.next());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys)
            sb.append(k).append('=').append(json.get(k)).append('&');
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes("UTF-8"));
            json.put("signature", String.format("%040x", new BigInteger(1, digest)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
