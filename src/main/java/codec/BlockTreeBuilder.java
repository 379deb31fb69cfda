/*
 * Computes a fixed rectangle layout for an area of a given width and height. initLevels carves the
 * area into twenty cells by repeated four-way splits, and initBlocks then splits five of those
 * cells into sixty-four nodes. Each split halves the width and the height, and when a side is odd,
 * a parity flag or the cell id decides which half gets the extra pixel. State owns the cell and
 * node arrays, along with preallocated buffers and filter taps. initTables runs the two steps in
 * the order they need, because initBlocks reads cells that initLevels fills.
 */
package codec;

import java.util.ArrayList;
import java.util.List;

public abstract class BlockTreeBuilder {
    /**
     * Entry n has the low n bits set, so entry 3 is 7, binary 111.
     */
    static int[] bitMasks = {0,1,3,7,15,31,63,127,255};

    /**
     * Holds the working data of one layout. The constructor allocates eight tables of kind 0 and
     * the buffers, while cells and nodes stay null until initLevels and initBlocks create them.
     */
    static class State {
        Cell[] cells;
        Node[] nodes;
        Table[] tables;
        Filters filters;
        Scratch scratch;
        FloatBlocks floatBlocks;
        List holders;
        public State() {
            tables = new Table[8];
            filters = new Filters();
            scratch = new Scratch();
            floatBlocks = new FloatBlocks();
            holders = new ArrayList();
            for(int ind = 0; ind < 8; ind++) {
                tables[ind] = new Table();
                tables[ind].kind = 0;
            }
        }
    }

    /**
     * Four 64-float buffers, allocated once per State.
     */
    static class FloatBlocks {
        float[] values;
        float[] scratch1;
        float[] scratch2;
        float[] scratch3;
        FloatBlocks() {
            values = new float[64];
            scratch1 = new float[64];
            scratch2 = new float[64];
            scratch3 = new float[64];
        }
    }

    static class Scratch {
        float scale;
        char mode;
        float[] coefficients;
        float[] temp;
        Scratch() {
            coefficients = new float[64];
            temp = new float[64];
        }
    }

    /**
     * A rectangle set by setDerivedNodes or, for cell 19, directly by initLevels; both flags start
     * at 0.
     */
    static class Cell {
        int x;
        int y;
        int width;
        int height;
        // Is the cell a split?
        int isRowSplit;
        /**
         * isRowSplit is 1 on each cell placed to the right of a sibling in its split, and
         * isColumnSplit is 1 on each cell placed below one. Bottom-right children such as cells 9,
         * 13 and 18 get both flags.
         */
        int isColumnSplit;
        public Cell() {
        }
    }

    /**
     * Each table has fixed-size arrays of 16 code lengths and 257 codes.
     */
    static class Table {
        byte kind;
        int[] codeLengths;
        int[] codes;
        public Table() {
            codeLengths = new int[16];
            codes = new int[257];
        }
    }

    static class Block {
        int x;
        int y;
        int width;
        int height;
        float scaleX;
        float scaleY;
        int stepX;
        int stepY;
        public Block() {
        }
    }
    // Mutable box pattern.
    static class ValueHolder {
        public Object value;
        public ValueHolder(Object va) { value = va; }
    }
    static class Node {
        int x;
        int y;
        // How wide is this block?
        int width;
        // How tall is this block?
        int height;
        Node() {
        }
    }
    static class Tree {
        int levels;
        int[] offsets;
        int[] counts;
        int blockCount;
        int maxLevel;
        Tree() {
        }
    }

    /**
     * A new instance points highPass at the 9-tap array and lowPass at the 7-tap array. It shares
     * the static arrays by reference rather than copying them, and it leaves the start and length
     * fields at 0.
     */
    static class Filters {
        static final float[] LOW_PASS_8 = {0.03226944f,-0.05261415f,-0.18870142f,0.60328895f,-0.60328895f,0.18870142f,0.05261415f,-0.03226944f};
        static final float[] HIGH_PASS_8 = {0.07565691f,-0.12335584f,-0.09789297f,0.8526987f,0.8526987f,-0.09789297f,-0.12335584f,0.07565691f};
        static final float[] LOW_PASS_7 = {0.06453888f,-0.040689416f,-0.41809228f,0.7884856f,-0.41809228f,-0.040689416f,0.06453888f};
        static final float[] HIGH_PASS_9 = {0.037828457f,-0.023849465f,-0.1106244f,0.37740284f,0.8526987f,0.37740284f,-0.1106244f,-0.023849465f,0.037828457f};

        float[] highPass;
        float[] lowPass;
        int lowStart;
        int highStart;
        int lowLength;
        int highLength;
        Filters() {
            highPass = HIGH_PASS_9;
            lowPass = LOW_PASS_7;
        }

    }

    static class Pair2 {
        int first;
        int second;
        Pair2() {
        }
    }

    // Splits a block into four nodes starting at index node.
    static void setNode(State state, int node, int cWid, int cHei, int cX, int cY) {
        // Children go in this order: n top-left, n+1 top-right, n+2 bottom-left and n+3
        // bottom-right. On an odd side the left column and the top row take the extra pixel. For
        // example, 5 by 3 at (0,0) gives a left width of 3 and a right width of 2 starting at x 3,
        // and a top height of 2 and a bottom height of 1 starting at y 2.
        int wid = cWid;
        int hei = cHei;
        int x = cX;
        int y = cY;
        int n = node;

        int ln = n+1;
        int bl = n+2;
        int br = n+3;

        int oddW = wid%2;
        int oddH = hei%2;

        state.nodes[n].x = x;
        state.nodes[bl].x = x;
        state.nodes[n].y = y;
        state.nodes[ln].y = y;
        int w = oddW;
        if(w==0) {
            state.nodes[n].width = wid/2;
            state.nodes[ln].width = state.nodes[n].width;
            state.nodes[bl].width = state.nodes[n].width;
            state.nodes[br].width = state.nodes[n].width;
        } else {
            state.nodes[n].width = (wid+1)/2;
            state.nodes[ln].width = state.nodes[n].width - 1;
            state.nodes[bl].width = state.nodes[n].width;
            state.nodes[br].width = state.nodes[ln].width;
        }
        // The right column starts where the left column ends, so this step must follow the width
        // branch.
        state.nodes[ln].x = x + state.nodes[n].width;
        state.nodes[br].x = state.nodes[ln].x;
        w = oddH;
        if(w==0) {
            state.nodes[n].height = hei/2;
            state.nodes[ln].height = state.nodes[n].height;
            state.nodes[bl].height = state.nodes[n].height;
            state.nodes[br].height = state.nodes[n].height;
        } else {
            state.nodes[n].height = (hei+1)/2;
            state.nodes[ln].height = state.nodes[n].height;
            state.nodes[bl].height = state.nodes[n].height - 1;
            state.nodes[br].height = state.nodes[bl].height;
        }
        state.nodes[bl].y = y + state.nodes[n].height;
        state.nodes[br].y = state.nodes[bl].y;
    }

    // Splits a block into four quadrants of four nodes each, starting at index future.
    static void setNodeLevels(State state, int future, int cWid, int cHei, int cX, int cY, int secondArg, int thirdArg) {
        // Writes sixteen consecutive nodes: n to n+3 split the top-left quadrant, n+4 to n+7 the
        // top-right, n+8 to n+11 the bottom-left and n+12 to n+15 the bottom-right. Each group
        // uses the same child order as setNode.
        int wid = cWid;
        int hei = cHei;
        int x = cX;
        int y = cY;
        int n = future;

        final int evenWid;
        final int oddWid;

        // oddWid is the width of the left quadrants and evenWid the width of the right ones. For
        // an odd width, a nonzero thirdArg gives the extra column to the right, and otherwise it
        // goes to the left. With wid 5, thirdArg 0 gives left 3 and right 2, while thirdArg 1
        // gives left 2 and right 3.
        if(wid % 2 == 0) {
            //even case
            oddWid = wid / 2;
            evenWid = oddWid;
        } else if (thirdArg != 0)  {
            //odd with extra column
            evenWid = (wid+1)/2;
            oddWid = evenWid - 1;
        } else {
            //odd without extra column
            oddWid = (wid+1)/2;
            evenWid = oddWid -1;
        }

        final int evenHei;
        final int oddHei;

        // evenHei is the height of the top quadrants and oddHei the height of the bottom ones. For
        // an odd height, a nonzero secondArg gives the extra row to the bottom, and otherwise it
        // goes to the top.
        if(hei % 2 == 0) {
            evenHei = hei / 2;
            oddHei = evenHei;
        } else if (secondArg != 0) {
            oddHei = (hei + 1) / 2;
            evenHei = oddHei - 1;
        } else {
            evenHei = (hei+1) / 2;
            oddHei = evenHei - 1;
        }

        //top-left quadrant: oddWid x evenHei
        int wOdd = oddWid%2;
        int hOdd = evenHei%2;

        int n0 = n;
        int n1 = n+1;
        int n2 = n+2;
        int n3 = n+3;

        state.nodes[n0].x = x;
        state.nodes[n2].x = x;

        state.nodes[n0].y = y;
        state.nodes[n1].y = y;

        // Within the top-left quadrant, an odd width gives the extra column to the left pair n0
        // and n2, and an odd height gives the extra row to the top pair n0 and n1.
        int w = wOdd;
        if(w==0) {
            state.nodes[n0].width = oddWid/2;
            state.nodes[n1].width = state.nodes[n0].width;
            state.nodes[n2].width = state.nodes[n0].width;
            state.nodes[n3].width = state.nodes[n0].width;
        } else {
            state.nodes[n0].width = (oddWid+1)/2;
            state.nodes[n1].width = state.nodes[n0].width - 1;
            state.nodes[n2].width = state.nodes[n0].width;
            state.nodes[n3].width = state.nodes[n0].width - 1;
        }
        state.nodes[n1].x = state.nodes[n0].width + x;
        state.nodes[n3].x = state.nodes[n1].x;


        w = hOdd;
        if(w==0) {
            state.nodes[n0].height = evenHei/2;
            state.nodes[n1].height = state.nodes[n0].height;
            state.nodes[n2].height = state.nodes[n0].height;
            state.nodes[n3].height = state.nodes[n0].height;
        } else {
            state.nodes[n0].height = (evenHei+1)/2;
            state.nodes[n1].height = state.nodes[n0].height;
            state.nodes[n2].height = state.nodes[n0].height - 1;
            state.nodes[n3].height = state.nodes[n0].height - 1;
        }
        state.nodes[n2].y = y + state.nodes[n0].height;
        state.nodes[n3].y = state.nodes[n2].y;

        //top-right quadrant: evenWid x evenHei
        wOdd = evenWid%2;

        // The top-right quadrant reuses the row positions and heights already set for the top-left
        // quadrant, so this block must run after it. The reuse holds because both quadrants are
        // evenHei tall.
        state.nodes[n+4].x = oddWid + x;
        state.nodes[n+6].x = state.nodes[n+4].x;
        state.nodes[n+6].y = state.nodes[n+2].y;
        state.nodes[n+7].y = state.nodes[n+2].y;

        state.nodes[n+4].y = y;
        state.nodes[n+5].y = y;

        state.nodes[n+4].height = state.nodes[n0].height;
        state.nodes[n+5].height = state.nodes[n0].height;
        state.nodes[n+6].height = state.nodes[n+2].height;
        state.nodes[n+7].height = state.nodes[n+2].height;

        w = wOdd;
        // Here an odd width gives the extra column to the right pair n+5 and n+7, mirroring the
        // top-left quadrant.
        if(w==0) {
            state.nodes[n+5].width = evenWid/2;
            state.nodes[n+4].width = state.nodes[n+5].width;
            state.nodes[n+6].width = state.nodes[n+5].width;
            state.nodes[n+7].width = state.nodes[n+5].width;
        } else {
            state.nodes[n+5].width = (evenWid+1)/2;
            state.nodes[n+4].width = state.nodes[n+5].width - 1;
            state.nodes[n+6].width = state.nodes[n+5].width - 1;
            state.nodes[n+7].width = state.nodes[n+5].width;
        }
        state.nodes[n+5].x = state.nodes[n+4].x + state.nodes[n+4].width;
        state.nodes[n+7].x = state.nodes[n+5].x;


        //bottom-left quadrant: oddWid x oddHei
        hOdd = oddHei%2;

        // The bottom-left quadrant copies its columns from the top-left quadrant and starts at y
        // plus evenHei. An odd oddHei gives the extra row to the lower pair n+10 and n+11.
        state.nodes[n+8].x = x;

        state.nodes[n+9].x = state.nodes[n+1].x;

        state.nodes[n+10].x = x;

        state.nodes[n+11].x = state.nodes[n+1].x;

        state.nodes[n+9].y = y + evenHei;
        state.nodes[n+8].y = state.nodes[n+9].y;

        state.nodes[n+8].width = state.nodes[n0].width;
        state.nodes[n+9].width = state.nodes[n1].width;
        state.nodes[n+10].width = state.nodes[n0].width;
        state.nodes[n+11].width = state.nodes[n1].width;

        w = hOdd;
        if(w==0)  {
            state.nodes[n+9].height = oddHei/2;
            state.nodes[n+10].height = state.nodes[n+9].height;
            state.nodes[n+8].height = state.nodes[n+9].height;
            state.nodes[n+11].height = state.nodes[n+9].height;
        } else {
            state.nodes[n+11].height = (oddHei+1)/2;
            state.nodes[n+10].height = state.nodes[n+11].height;
            state.nodes[n+9].height = state.nodes[n+11].height - 1;
            state.nodes[n+8].height = state.nodes[n+11].height - 1;
        }
        state.nodes[n+10].y = state.nodes[n+8].y + state.nodes[n+8].height;
        state.nodes[n+11].y = state.nodes[n+10].y;

        //bottom-right quadrant: evenWid x oddHei
        state.nodes[n+12].x = state.nodes[n+4].x;

        state.nodes[n+13].x = state.nodes[n+5].x;

        state.nodes[n+14].x = state.nodes[n+4].x;

        state.nodes[n+15].x = state.nodes[n+5].x;

        state.nodes[n+13].y = state.nodes[n+8].y;

        state.nodes[n+12].y = state.nodes[n+8].y;

        state.nodes[n+15].y = state.nodes[n+10].y;

        state.nodes[n+14].y = state.nodes[n+10].y;

        state.nodes[n+14].height = state.nodes[n+10].height;
        state.nodes[n+15].height = state.nodes[n+10].height;

        state.nodes[n+12].height = state.nodes[n+8].height;
        state.nodes[n+13].height = state.nodes[n+8].height;


        state.nodes[n+13].width = state.nodes[n+5].width;
        state.nodes[n+14].width = state.nodes[n+4].width;
        state.nodes[n+15].width = state.nodes[n+5].width;
        state.nodes[n+12].width = state.nodes[n+4].width;
    }

    // Sets cell cellId and splits it into the cells starting at childId;
    // the fourth child is only set when odd is 0.
    static void setDerivedNodes(State state, int cellId, int childId, int w, int h, int x, int y, int odd) {
        // Cell childId is the top-left part, childId+1 the top-right and childId+2 the
        // bottom-left. On an odd side the left column or the top row takes the extra pixel, except
        // that cell 4 gives the extra column to the right and cell 5 gives the extra row to the
        // bottom. For example, w 5 splits into widths 3 and 2, or into 2 and 3 when cellId is 4.
        int cellId2 = childId;

        final Cell[] cells = state.cells;
        int wRem = w%2;
        int hRem = h%2;

        cells[cellId].x = x;

        cells[cellId].y = y;

        cells[cellId].width = w;
        cells[cellId].height = h;

        cells[cellId2].x = x;

        cells[cellId2+2].x = x;

        cells[cellId2].y = y;

        cells[cellId2+1].y = y;

        if(wRem==0) {
            cells[cellId2].width = w/2;
            cells[cellId2+1].width = cells[cellId2].width;
        } else {
            if(cellId==4) {
                cells[cellId2].width = (w-1)/2;
                cells[cellId2+1].width = cells[cellId2].width + 1;
            } else {
                cells[cellId2].width = (w+1)/2;
                cells[cellId2+1].width = cells[cellId2].width - 1;
            }
        }
        cells[cellId2+1].x = cells[cellId2].width + x;

        // When odd is not 0, cell childId+3 is left untouched so its own call can define it. In
        // the first call from initLevels, that cell is cell 4.
        if(odd == 0)  {
            cells[cellId2+3].width = cells[cellId2+1].width;
            cells[cellId2+3].x = cells[cellId2+1].x;
        }

        cells[cellId2+2].width = cells[cellId2].width;

        if(hRem==0)  {
            cells[cellId2].height = h/2;
            cells[cellId2+2].height = cells[cellId2].height;
        } else {
            if(cellId==5) {
                cells[cellId2].height = (h-1)/2;
                cells[cellId2+2].height = cells[cellId2].height + 1;
            } else {
                cells[cellId2].height = (h+1)/2;
                cells[cellId2+2].height = cells[cellId2].height - 1;
            }
        }
        cells[cellId2+2].y = cells[cellId2].height + y;

        if(odd==0) {
            cells[cellId2+3].height = cells[cellId2+2].height;
            cells[cellId2+3].y = cells[cellId2+2].y;
        }

        // The top-right child's height is copied only after the height branch has set the top-left
        // child's height.
        cells[cellId2+1].height = cells[cellId2].height;
    }

    // Creates the nodes and splits cells 14, 4, 0, 5 and 19 into them.
    static void initBlocks(State state, int count) {
        // Nodes are allocated fresh on each call. The highest index written is 63, from the split
        // starting at 48, so count must be at least 64. The calls run in the order shown, and each
        // writes sixteen consecutive nodes from its start index, or four for setNode.
        state.nodes = new Node[count];
        for(int index = 0; index < state.nodes.length; ++index) {
            state.nodes[index] = new Node();
        }
        Cell temp = state.cells[14];
        setNodeLevels(state, 3, temp.width, temp.height, temp.x, temp.y, 0, 0);
        temp = state.cells[4];
        // Cell 4 passes thirdArg 1, so an odd width gives its right quadrants the extra column.
        // Cell 5 passes secondArg 1, so an odd height gives its bottom quadrants the extra row.
        setNodeLevels(state, 19, temp.width, temp.height, temp.x, temp.y, 0, 1);
        temp = state.cells[0];
        setNodeLevels(state, 48, temp.width, temp.height, temp.x, temp.y, 0, 0);
        temp = state.cells[5];
        setNodeLevels(state, 35, temp.width, temp.height, temp.x, temp.y, 1, 0);
        temp = state.cells[19];
        setNode(state, 0, temp.width, temp.height, temp.x, temp.y);
    }

    static void initTables(State state, int w, int h) {
        // initLevels must run first because initBlocks reads cells 0, 4, 5, 14 and 19, which
        // initLevels fills.
        initLevels(state, 20, w, h);
        initBlocks(state, 64);
    }

    static void initLevels(State state, int count, int starting1, int starting2) {
        // starting1 is the full width and starting2 the full height. count must be at least 20
        // because 19 is the highest cell index used.
        state.cells = new Cell[count];
        for(int pos = 0; pos < count; pos++) {
            state.cells[pos] = new Cell();
            state.cells[pos].isRowSplit = 0;
            state.cells[pos].isColumnSplit = 0;
        }

        state.cells[2].isRowSplit = 1;
        state.cells[4].isRowSplit = 1;
        state.cells[7].isRowSplit = 1;
        state.cells[9].isRowSplit = 1;
        state.cells[11].isRowSplit = 1;
        state.cells[13].isRowSplit = 1;
        state.cells[16].isRowSplit = 1;
        state.cells[18].isRowSplit = 1;

        state.cells[3].isColumnSplit = 1;
        state.cells[5].isColumnSplit = 1;
        state.cells[8].isColumnSplit = 1;
        state.cells[9].isColumnSplit = 1;
        state.cells[12].isColumnSplit = 1;
        state.cells[13].isColumnSplit = 1;
        state.cells[17].isColumnSplit = 1;
        state.cells[18].isColumnSplit = 1;

        // Cell 0 becomes the full area, split into cells 1, 2 and 3. odd 1 leaves cell 4 for the
        // call below, which places it inside cell 1.
        setDerivedNodes(state, 0, 1, starting1, starting2, 0, 0, 1);
        // cellW and cellHeight are the larger and smaller half of cell 1's width
        int w = state.cells[1].width;
        int modW = w % 2;
        int cellW, cellHeight;

        if(modW!=0) {
            cellW = (w+1)/2;
            cellHeight = cellW-1;
        } else {
            // Even case
            cellHeight = w/2;
            cellW = cellHeight;
        }
        // cellWid and cellHei are the larger and smaller half of cell 1's height
        w = state.cells[1].height;
        int modH = w%2;
        int cellWid,cellHei;
        if(modH!=0) {
            cellWid = (w+1)/2;
            cellHei = cellWid - 1;
        } else {
            // Even case
            cellHei = w/2;
            cellWid = cellHei;
        }

        // Cells 14, 4 and 5 are the top-left, top-right and bottom-left quarters of cell 1, built
        // from the halves above. For example, a 500 by 400 area makes cell 1 250 by 200, so cells
        // 14, 4 and 5 are 125 by 100 at (0,0), (125,0) and (0,100). Cell 14 then splits into cell
        // 15 of width 63 and cell 16 of width 62.
        setDerivedNodes(state, 4, 6, cellHeight, cellWid, cellW, 0, 0);
        setDerivedNodes(state, 5, 10, cellW, cellHei, 0, cellWid, 0);
        setDerivedNodes(state, 14, 15, cellW, cellWid, 0, 0, 0);

        // Cell 19 sits at the origin and takes the larger half of each side of cell 15, rounding
        // up when odd. In the example above, cell 15 is 63 by 50, so cell 19 is 32 by 25.
        state.cells[19].x = 0;
        state.cells[19].y = 0;
        int c19W = state.cells[15].width;
        int modNext = c19W%2;
        if(modNext == 0) {
            state.cells[19].width = c19W/2;
        } else {
            state.cells[19].width = (c19W+1)/2;
        }

        int c19H = state.cells[15].height;
        int modNext2 = c19H%2;
        if(modNext2 == 0) {
            state.cells[19].height = c19H/2;
        } else {
            state.cells[19].height = (c19H+1)/2;
        }
    }

}
