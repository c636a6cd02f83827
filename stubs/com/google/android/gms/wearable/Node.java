// Stand-in for a node of the Wearable data layer (not rebuilt): the stand-in watch records what
// reaches it, the paths of the messages and the data items synced to it.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Node {
    private final String id;
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Node{" + id + "}";
    }
}
