package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public final class ResponseIdSet {
    public final int version;
    public final List codes;

    public ResponseIdSet(ResponseBuilder builder) {
        this.version = builder.version;
        Collections.unmodifiableList(new ArrayList(builder.responseIds));
        Collections.unmodifiableList(new ArrayList(builder.sessionIds));
        Collections.unmodifiableMap(new HashMap(builder.headers));
        this.codes = Collections.unmodifiableList(new ArrayList(builder.codes));
        Collections.unmodifiableList(new ArrayList(builder.extraIds));
    }

    // Builds a description from the sorted, non-null codes joined by commas.
    public final String describeIds() {
        String decrypt;
        List list = this.codes;
        if (list.isEmpty()) {
            decrypt = StringFog.decrypt("", "");
        } else {
            TreeSet treeSet = new TreeSet();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Integer num = (Integer) it.next();
                if (num != null) {
                    treeSet.add(num);
                }
            }
            if (treeSet.isEmpty()) {
                decrypt = StringFog.decrypt("", "");
            } else {
                StringBuilder sb = new StringBuilder();
                boolean isFirst = true;
                Iterator sortedIt = treeSet.iterator();
                while (sortedIt.hasNext()) {
                    Integer num = (Integer) sortedIt.next();
                    if (!isFirst) {
                        sb.append(',');
                    }
                    sb.append(num);
                    isFirst = false;
                }
                decrypt = sb.toString();
            }
        }
        return ErrorMessageFormatter.format(
                "+FgbLV8AMpP5\n",
                "wytySjFhXuA=\n",
                new StringBuilder().append(StringFog.decrypt("", ""))
                        .append(this.version).append(StringFog.decrypt("", ""))
                        .append(13),
                decrypt
        );
    }
}
