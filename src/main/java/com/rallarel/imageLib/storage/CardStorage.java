/*
 * Keeps one instance per process, built on the application context. Every public instance method
 * is synchronized on it, and those that touch the database open it through open first. save
 * inserts the row first, because the generated number names the card's directory, and then writes
 * card.dat. getCard checks the row and reads card.dat back in exactly the order save wrote it.
 * getCards lists rows, optionally reading only the leading thumbnail record, and remembers its
 * list so deleteCard can remove entries. Removing a card fully needs both deleteCard and
 * deleteCardFiles.
 */
package com.rallarel.imageLib.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rallarel.imageLib.model.CardData;
import com.rallarel.imageLib.model.ImageItem;
import com.rallarel.imageLib.model.StickerItem;
import com.rallarel.imageLib.model.TextItem;
import com.rallarel.singletouch.model.StickerTransform;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The saved cards. An SQLite row per card holds its number, slot and timestamp; the file
 * cards/<number>/card.dat under the app's private files holds the rest of it: its thumbnail first,
 * then its frame image, texts, stickers and photos.
 */
public class CardStorage {

    private static CardStorage instance;

    private final File cardsDir;
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;
    /** The list that getCards handed out last. */
    private ArrayList<CardData> cards;

    /**
     * The application context is kept, not the caller's, so the instance does not hold an
     * activity.
     */
    public static synchronized CardStorage getInstance(Context context) {
        if (instance == null)
            instance = new CardStorage(context.getApplicationContext());
        return instance;
    }

    private CardStorage(Context context) {
        cardsDir = new File(context.getFilesDir(), "cards");
        helper = new SQLiteOpenHelper(context, "cards.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT stops SQLite from reusing the number of a deleted card, so a new
                // card gets a fresh number and directory.
                db.execSQL("CREATE TABLE cards (number INTEGER PRIMARY KEY AUTOINCREMENT, slot INTEGER NOT NULL, "
                        + "timestamp INTEGER NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized void open() {
        // Reopens if the database was closed; callers hold the lock, so only one open happens at a
        // time.
        if (db == null || !db.isOpen())
            db = helper.getWritableDatabase();
    }

    /** Stores the card under a new number in the given slot, and gives the card that number. */
    public synchronized void save(int slot, CardData card) throws IOException {
        open();
        ContentValues row = new ContentValues();
        row.put("slot", slot);
        row.put("timestamp", card.getTimestamp());
        // insertOrThrow throws on failure instead of returning -1, so no card is given number -1.
        card.setCardNumber(db.insertOrThrow("cards", null, row));
        File dir = cardDir(card.getCardNumber());
        dir.mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "card.dat")));
        try {
            // The thumbnail goes first so readThumbnail can stop after one record. Each byte
            // record is an int length followed by the bytes, or -1 alone for null.
            writeBytes(out, card.thumbnail);
            writeBytes(out, card.background);
            out.writeInt(card.texts.size());
            for (TextItem text : card.texts) {
                // writeUTF throws UTFDataFormatException for text over 65535 encoded bytes.
                out.writeUTF(text.text);
                out.writeInt(text.left);
                out.writeInt(text.top);
                out.writeInt(text.width);
                out.writeInt(text.height);
                out.writeInt(text.textColor);
                out.writeFloat(text.textSize);
                // A null font is written as "", so the card read back has fontName "" rather than
                // null.
                out.writeUTF(text.fontName == null ? "" : text.fontName);
            }
            out.writeInt(card.stickers.size());
            for (StickerItem sticker : card.stickers)
                writeLayer(out, sticker.bytes, sticker.transform);
            out.writeInt(card.images.size());
            for (ImageItem image : card.images)
                writeLayer(out, image.bytes, image.transform);
        } finally {
            out.close();
        }
    }

    /** The whole card with that number in that slot, or null when there is none. */
    public synchronized CardData getCard(long cardNumber, int slot) throws IOException {
        open();
        // Number and slot must both match; a card saved in another slot reads as null.
        Cursor cursor = db.rawQuery("SELECT timestamp FROM cards WHERE number = ? AND slot = ?",
                new String[] { String.valueOf(cardNumber), String.valueOf(slot) });
        CardData card = new CardData();
        try {
            // Returning here still closes the cursor in the finally.
            if (!cursor.moveToFirst())
                return null;
            card.setCardNumber(cardNumber);
            card.setTimestamp(cursor.getLong(0));
        } finally {
            cursor.close();
        }
        // If the row exists but card.dat does not, this throws rather than returning null.
        DataInputStream in = openCard(cardNumber);
        try {
            card.thumbnail = readBytes(in);
            card.background = readBytes(in);
            // Each count is read first and drives its loop; a count of 0 skips the loop.
            for (int i = in.readInt(); i > 0; i--) {
                TextItem text = new TextItem();
                text.text = in.readUTF();
                text.left = in.readInt();
                text.top = in.readInt();
                text.width = in.readInt();
                text.height = in.readInt();
                text.textColor = in.readInt();
                text.textSize = in.readFloat();
                text.fontName = in.readUTF();
                card.texts.add(text);
            }
            for (int i = in.readInt(); i > 0; i--) {
                StickerItem sticker = new StickerItem();
                sticker.bytes = readBytes(in);
                sticker.transform = readTransform(in);
                card.stickers.add(sticker);
            }
            for (int i = in.readInt(); i > 0; i--) {
                ImageItem image = new ImageItem();
                image.bytes = readBytes(in);
                image.transform = readTransform(in);
                card.images.add(image);
            }
        } finally {
            in.close();
        }
        return card;
    }

    /** The saved cards, newest first, with their thumbnails when withThumbnails is set. */
    public synchronized ArrayList<CardData> getCards(boolean withThumbnails) {
        open();
        cards = new ArrayList<CardData>();
        // Newest timestamp first; equal timestamps fall back to the higher, later number.
        Cursor cursor = db.rawQuery("SELECT number, timestamp FROM cards ORDER BY timestamp DESC, number DESC", null);
        try {
            while (cursor.moveToNext()) {
                CardData card = new CardData();
                card.setCardNumber(cursor.getLong(0));
                card.setTimestamp(cursor.getLong(1));
                if (withThumbnails)
                    card.thumbnail = readThumbnail(card.getCardNumber());
                cards.add(card);
            }
        } finally {
            cursor.close();
        }
        return cards;
    }

    /** Deletes the card's row, and takes the card out of the list that getCards handed out. */
    public synchronized void deleteCard(long cardNumber) {
        open();
        db.delete("cards", "number = ?", new String[] { String.valueOf(cardNumber) });
        // Only the list handed out last is edited; the files stay until deleteCardFiles.
        if (cards != null)
            for (int i = cards.size() - 1; i >= 0; i--)
                if (cards.get(i).getCardNumber() == cardNumber)
                    cards.remove(i);
    }

    public synchronized void deleteCardFiles(long cardNumber) {
        File dir = cardDir(cardNumber);
        File[] files = dir.listFiles();
        if (files != null)
            for (File file : files)
                file.delete();
        // A directory can be deleted only once it is empty, so its files go first; a missing
        // directory is ignored.
        dir.delete();
    }

    private File cardDir(long cardNumber) {
        return new File(cardsDir, String.valueOf(cardNumber));
    }

    private DataInputStream openCard(long cardNumber) throws IOException {
        return new DataInputStream(new FileInputStream(new File(cardDir(cardNumber), "card.dat")));
    }

    /** The card's thumbnail, or null when its file cannot be read. */
    private byte[] readThumbnail(long cardNumber) {
        try {
            DataInputStream in = openCard(cardNumber);
            try {
                return readBytes(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeLayer(DataOutputStream out, byte[] bytes, StickerTransform transform) throws IOException {
        writeBytes(out, bytes);
        // Each layer is its bytes followed by every float of transform.values, and readTransform
        // expects the same count.
        for (float value : transform.values)
            out.writeFloat(value);
    }

    private static StickerTransform readTransform(DataInputStream in) throws IOException {
        StickerTransform transform = new StickerTransform();
        for (int i = 0; i < transform.values.length; i++)
            transform.values[i] = in.readFloat();
        return transform;
    }

    private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        // -1 marks null, so readBytes can tell it apart from an empty array of length 0.
        out.writeInt(bytes == null ? -1 : bytes.length);
        if (bytes != null)
            out.write(bytes);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        int length = in.readInt();
        // Any negative length reads as null.
        if (length < 0)
            return null;
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }
}
