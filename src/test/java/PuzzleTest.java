/*
 * Drives the riddle scene and the 3x3 grid puzzle through GameHost, reaching each from play with a
 * script line and then pressing keys a frame at a time. The riddle test watches inputBuffer and
 * inputError as characters are typed. The grid test reads puzzleGrid from the canvas, lets
 * solution pick which cells to press, then walks the cursor to those cells in ascending order. The
 * flip test skips the scene and calls toggleNeighbors on grids it builds itself, checking
 * isPuzzleSolved before and after.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The riddle (scene 26) and the 3x3 grid puzzle (scene 28), opened by the `S`
 * actions of the areas' scripts, and the grid's flip and solved rules.
 */
public class PuzzleTest extends Play {
    /**
     * Goes through toString, so it reads whatever buffer object inputBuffer holds as text.
     */
    private static String input() {
        return GameHost.get("GameScreen", "inputBuffer").toString();
    }

    @Test
    public void riddleTakesTheFourCharactersOfMonaLisa() {
        playInArea0();
        script("S1a#"); // area 6's action after the body is examined
        assertEquals(26, scene());
        String[] verse = ((String[]) GameHost.get("GameScreen", "loreText"))[0].split("\n");
        assertArrayEquals("verse lines", verse, (String[]) GameHost.get("GameScreen", "riddleLines"));

        // Key n picks character n-1 of the line for the next character; past the end, the last.
        hold('9');
        hold('9');
        assertEquals("眼娜", input());
        GameHost.key('9'); // three keys before the next frame: the fifth is not taken
        GameHost.key('9');
        GameHost.key('9');
        assertEquals("眼娜啊衣", input());
        // The fourth character is only checked on the next frame; a wrong answer sets inputError
        // and empties the buffer.
        GameHost.frames(1);
        assertTrue("输入错误", (Boolean) GameHost.get("GameScreen", "inputError"));
        assertEquals("cleared", "", input());
        // While the error is up, keys are ignored; after 20 frames it clears and typing works
        // again.
        hold('4');
        assertEquals("no keys while the error shows", "", input());
        GameHost.frames(20);
        assertFalse((Boolean) GameHost.get("GameScreen", "inputError"));

        // Three right characters keep the scene at 26; only the fourth key completes the answer
        // and returns to play.
        hold('4');
        hold('7');
        hold('3');
        assertEquals("蒙娜丽", input());
        assertEquals(26, scene());
        hold('8');
        GameHost.framesUntil(() -> scene() == 7, 10);
    }

    private static String[][] grid() {
        return (String[][]) GameHost.field(GameHost.canvas(), "puzzleGrid");
    }

    /** The cells to press (bit r*3+c) that bring the grid to all "1", found by trying all 512. */
    private static int solution(String[][] g) {
        // Each mask from 0 to 511 picks a set of cells to press. Presses are XOR flips, so their
        // order does not matter and pressing a cell twice cancels out, which means these 512 masks
        // cover every distinct outcome. For example, mask 17 (bits 0 and 4) presses the top-left
        // cell and the centre.
        for (int presses = 0; presses < 512; presses++) {
            // The grid is copied fresh for each mask, so one failed try leaves nothing behind for
            // the next.
            boolean[][] one = new boolean[3][3];
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    one[r][c] = g[r][c].equals("1");
                }
            }
            for (int cell = 0; cell < 9; cell++) {
                if ((presses >> cell & 1) != 0) {
                    int r = cell / 3, c = cell % 3;
                    int[][] flips = {{r, c}, {r - 1, c}, {r + 1, c}, {r, c - 1}, {r, c + 1}};
                    for (int[] f : flips) {
                        // Neighbours off the grid are dropped; a corner press flips 3 cells, an
                        // edge press 4 and the centre 5.
                        if (f[0] >= 0 && f[0] < 3 && f[1] >= 0 && f[1] < 3) {
                            one[f[0]][f[1]] = !one[f[0]][f[1]];
                        }
                    }
                }
            }
            boolean solved = true;
            for (boolean[] row : one) {
                for (boolean b : row) {
                    solved &= b;
                }
            }
            if (solved) {
                return presses;
            }
        }
        throw new AssertionError("no solution");
    }

    @Test
    public void gridPuzzleSolvedGoesOnAndF2BacksOut() {
        playInArea0();
        String area0Line6 = "F000591bW05S1cF000591bW05R0201060#"; // after '*' at the panel
        script(area0Line6);
        GameHost.framesUntil(() -> scene() == 28, 20);
        GameHost.frames(3);
        assertFalse("scrambled", (Boolean) GameHost.callOn(GameHost.canvas(), "isPuzzleSolved"));
        // F2 leaves the puzzle unsolved, and the rest of the script line is not run.
        hold(GameHost.SOFT_R);
        assertEquals("back to play", 7, scene());
        assertNull("rest of the line dropped", GameHost.field(GameHost.get("GameScreen", "gameState"), "scriptText"));

        script(area0Line6);
        GameHost.framesUntil(() -> scene() == 28, 20);
        GameHost.frames(3);
        for (int i = 0; i < 3; i++) { // the cursor stops at the top left corner
            hold(GameHost.UP);
            hold(GameHost.LEFT);
        }
        int presses = solution(grid());
        int row = 0, col = 0;
        // Cells are visited in ascending order, so the row only ever moves down, while the column
        // may need to go either way.
        for (int cell = 0; cell < 9; cell++) {
            if ((presses >> cell & 1) == 0) {
                continue;
            }
            for (; row < cell / 3; row++) {
                hold(GameHost.DOWN);
            }
            for (; col < cell % 3; col++) {
                hold(GameHost.RIGHT);
            }
            for (; col > cell % 3; col--) {
                hold(GameHost.LEFT);
            }
            // Checks that the cursor fields match the walk before each press.
            assertEquals(row, GameHost.field(GameHost.canvas(), "cursorRow"));
            assertEquals(col, GameHost.field(GameHost.canvas(), "cursorCol"));
            // Even cells are pressed with FIRE and odd ones with '5'; both keys must flip the cell
            // for the grid to end solved.
            hold(cell % 2 == 0 ? GameHost.FIRE : '5');
        }
        // Solving returns to the script scene, and the rest of the line then takes play to stage
        // 2.
        assertEquals("solved", 15, scene());
        GameHost.framesUntil(() -> scene() == 7 && GameHost.num("GameLogic", "stage") == 2, 200);
    }

    @Test
    public void flipTurnsACellAndItsNeighboursInsideTheGrid() {
        GameHost.start();
        String[][][] cases = {
                {{"0", "0", "1"}, {"0", "1", "1"}, {"1", "1", "1"}}, // corner (0,0)
                {{"1", "0", "1"}, {"0", "0", "0"}, {"1", "0", "1"}}, // centre (1,1)
                {{"1", "1", "1"}, {"1", "1", "0"}, {"1", "0", "0"}}, // corner (2,2)
                {{"1", "1", "1"}, {"0", "1", "1"}, {"0", "0", "1"}}, // edge (2,0)
        };
        int[][] cells = {{0, 0}, {1, 1}, {2, 2}, {2, 0}};
        Object canvas = GameHost.canvas();
        for (int k = 0; k < cells.length; k++) {
            // A fresh all-"1" grid is placed on the canvas. toggleNeighbors then changes that same
            // array, so isPuzzleSolved sees each flip.
            String[][] g = {{"1", "1", "1"}, {"1", "1", "1"}, {"1", "1", "1"}};
            GameHost.setField(canvas, "puzzleGrid", g);
            assertTrue("all 1 is solved", (Boolean) GameHost.callOn(canvas, "isPuzzleSolved"));
            // Arguments are row, column, then the grid's row and column counts; for example, (2,
            // 0) flips (2,0), (1,0) and (2,1), as in the fourth case.
            GameHost.call("GameScreen", "toggleNeighbors", cells[k][0], cells[k][1], 3, 3, g);
            assertArrayEquals("press " + k, cases[k], g);
            assertFalse("press " + k + " unsolves", (Boolean) GameHost.callOn(canvas, "isPuzzleSolved"));
            // A second press on the same cell undoes the first.
            GameHost.call("GameScreen", "toggleNeighbors", cells[k][0], cells[k][1], 3, 3, g);
            assertTrue("pressed twice", (Boolean) GameHost.callOn(canvas, "isPuzzleSolved"));
        }
    }
}
