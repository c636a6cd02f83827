/*
 * Keeps the favourite apps as one Java-serialised ArrayList, Base64-encoded under the key "apps".
 * Callers read the list with getFavorites, then pass it to add or remove, which change it in place
 * and write the whole list back. Two apps count as the same favourite when their package names are
 * equal.
 */
package goko.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import goko.general.c.AppInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The user's favourite apps, kept on the device (serialised into the "favorites" preferences).
 */
public class FavoritesStore {
    private final SharedPreferences prefs;

    public FavoritesStore(Context context) {
        prefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<AppInfo> getFavorites() {
        String saved = prefs.getString("apps", null);
        // Nothing saved yet means no favourites.
        if (saved == null) return new ArrayList<>();
        try {
            return (ArrayList<AppInfo>) new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.DEFAULT))).readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Data that cannot be read back is treated as an empty list, and the next save
            // overwrites it.
            return new ArrayList<>();
        }
    }

    /** An app is the same favourite when its package is. */
    public boolean contains(ArrayList<AppInfo> favorites, AppInfo app) {
        return indexOf(favorites, app) >= 0;
    }

    public void add(ArrayList<AppInfo> favorites, AppInfo app) {
        // Appends without checking for an existing entry; showMenu calls this only when the app
        // was not a favourite.
        favorites.add(app);
        save(favorites);
    }

    public void remove(ArrayList<AppInfo> favorites, AppInfo app) {
        int index = indexOf(favorites, app);
        // An app that is not in the list leaves it unchanged, but the list is still saved.
        if (index >= 0) favorites.remove(index);
        save(favorites);
    }

    private static int indexOf(ArrayList<AppInfo> favorites, AppInfo app) {
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getPackageName().equals(app.getPackageName())) return i;
        }
        return -1;
    }

    private void save(ArrayList<AppInfo> favorites) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before toByteArray, so every written byte is flushed into the
        // buffer.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(favorites);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // apply writes to disk in the background; a getFavorites right after already sees the new
        // value.
        prefs.edit().putString("apps", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
    }
}
