/*
 * Checks SeatList, built from a seat count, a mode, a board width and height and an icon size,
 * through the points its getSeats returns. Both tests gather every bad point into one string and
 * compare that string with an empty one at the end, so a failure lists all stray seats rather than
 * only the first.
 */
package com.drarodex.wwnotes.Common;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Each seat pattern gives one seat a player, each wholly on the board (icon plus its 20 px name band). */
@RunWith(RobolectricTestRunner.class)
public class SeatListTest {

    @Test
    public void everyModePlacesCountSeatsInsideAPhoneBoard() {
        int w = 1078, h = 1203; // about player_container on a 411 x 820 dp xxhdpi phone
        StringBuilder off = new StringBuilder();
        for (int size : new int[]{150, 200, 250}) // MainActivity's three icon sizes
            for (int mode = 0; mode < 4; mode++)
                for (int count : new int[]{6, 9, 10, 12}) { // 10 leaves mode 0's last row part-filled
                    List<Point> seats = new SeatList(count, mode, w, h, size).getSeats();
                    assertEquals("mode " + mode + ", size " + size, count, seats.size());
                    // A point is the icon's top-left corner, so it fits when x runs from 0 to w -
                    // size and y from 0 to h - size - 20; for size 250 that is 0..828 and 0..933.
                    for (Point p : seats)
                        if (p.x < 0 || p.y < 0 || p.x > w - size || p.y > h - size - 20)
                            off.append("\nmode ").append(mode).append(", size ").append(size).append(", ")
                                    .append(count).append(" seats: ").append(p.x).append(',').append(p.y);
                }
        assertEquals("seats off the board", "", off.toString());
    }

    @Test
    public void cutCornerSeatsStayOnTheTrackWhenAStepIsShorterThanTheCut() {
        // 20 seats step about 135 px on this board; each cut is 283 px long.
        int right = 1000 - 100, bottom = 800 - 100 - 20;
        StringBuilder off = new StringBuilder();
        for (Point p : new SeatList(20, 3, 1000, 800, 100).getSeats())
            if (p.x + p.y < 197 || right - p.x + p.y < 197 || p.x + bottom - p.y < 197 || right - p.x + bottom - p.y < 197)
                off.append(' ').append(p.x).append(',').append(p.y);
        assertEquals("seats in a cut corner", "", off.toString());
    }
}
