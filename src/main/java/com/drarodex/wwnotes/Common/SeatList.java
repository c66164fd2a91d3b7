/*
 * Computes top-left positions, as integer Points, for count seats of a given size on a board of
 * width by height. getSeats picks a layout by mode: a grid, an ellipse, a rectangle outline, or a
 * rectangle outline with its corners cut off. Each layout appends to the shared points list, and
 * getSeats returns that list. The three outline layouts start at or near the bottom centre and
 * walk right, up the right side, left along the top and down the left side. They keep seats within
 * width − size across and height − size − 20 down.
 */
package com.drarodex.wwnotes.Common;

import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SeatList {
//构造函数
    public SeatList(int count, int mode, double width, double height, double size){
        this.count = count;
        this.mode = mode;
        this.width = width;
        this.height = height;
        this.size = size;
        points.clear();
    }

    /**
     * Mode 0 is the grid, 1 the ellipse, 2 the rectangle outline and 3 the cut-corner outline; any
     * other mode adds nothing. The list returned is the points field itself, not a new list.
     */
    public List<Point> getSeats(){
        switch (mode){
            case 0:
                setSeatsByMatrix();
                break;
            case 1:
                setSeatsRound();
                break;
            case 2:
                setSeatRectangle();
                break;
            case 3:
                setSeatsCutCorners();
                break;
        }
        return points;
    }


    private  List<Point> points = new ArrayList<Point>();
    private int count;
    private double size; //绘图底板 的 size
    private double width, height; //绘图底板 的 widht X height
    private int mode = 0; //排布模式
    private Point point;


    /**
     * Walks a rectangle whose edges are y = rectHeight, x = x1, y = 0 and x = 0, with each corner
     * replaced by a 45° cut whose legs are 200 long.
     */
    public void setSeatsCutCorners(){
        //四边形周长，四角各切去两段 200 的直边，补上一段 282.8 的斜边
        double a = height + width ;
        a = (2 * a - 4*size-40);
        // dist splits the cut outline evenly among the seats. With width 1000, height 800, size
        // 100 and count 20, a is 3160, the outline is 3160 − 1600 + 1131.2 = 2691.2, and dist is
        // about 134.56.
        double dist = (a - 1600 + 1131.2) / count;
        double rectHeight = height - size - 20;  //底边的 y
        double x1=width-size; //右边的 x
        double x0 = (width - size) / 2;
        double xCutRight = x1 - 200; //右侧过渡值
        double yCutBottom = rectHeight - 200; //下侧过渡值
        //从底边中点开始放置座位，单向逆时针
        double x = x0;
        double y = rectHeight;

        // Each pass adds the current spot, then moves it dist along the outline. A straight edge
        // is recognised by x or y lying within 1e-8 of that edge's value, which holds because
        // every move onto an edge assigns the value exactly; cuts are recognised by strict ranges.
        // d is what remains of dist after reaching the next bend, and dividing a length by 1.414
        // splits it into equal x and y parts on a cut.
        for (int i = 0; i < count; i++) {
        //添加座位
            points.add(new Point((int) x, (int) y));
            //计算下一个放置位置
            if (x+dist<=xCutRight && Math.abs(y-rectHeight)<0.00000001){
                //向右放置
                y=rectHeight;
                x=x+dist;
            } else if (x+dist>xCutRight && Math.abs(y-rectHeight)<0.00000001) {
                //右下切角
                double d=dist-(xCutRight-x);
                // Continuing the example, from x = 584.56 the step passes xCutRight = 700, so d =
                // 134.56 − 115.44 = 19.12 and the seat lands on the cut at about (713.5, 666.5). A
                // d over 282.8 clears the cut and climbs the right edge by the rest.
                if (d<=282.8){
                    y=rectHeight-d/1.414;
                    x=xCutRight+d/1.414;
                }else{
                    y = yCutBottom-d+282.8;
                    x = x1;
                }
            } else if((x > xCutRight) && (x < x1) && (y > yCutBottom) && (y < rectHeight) ){
                // The seat sits on the cut. (x1 − x) × 1.414 is the diagonal left before the right
                // edge: a shorter dist stays on the cut, else the remainder is taken upward from
                // yCutBottom. The other three cuts below go the same way.
                double d = dist-(x1-x)*1.414;
                if (d < 0) {
                    x = x+dist/1.414;
                    y = y-dist/1.414;
                } else {
                    y = yCutBottom-d;
                    x = x1;
                }
            }else if(Math.abs(x-x1)<0.00000001 && y-dist>=200){ //向上放置
                y=y-dist;
                x=x1;
            } else if (Math.abs(x-x1)<0.00000001 && y-dist<200) {
                //右上切角
                double d = dist-(y-200);
                if( d<282.8){
                    x = x1-d/1.414;
                    y = 200-d/1.414;
                } else {
                    x = xCutRight-d+282.8;
                    y = 0;
                }
            } else if ((x > xCutRight) && (x < x1) && (y < 200) && (y > 0)) {
                double d = dist-(x-xCutRight)*1.414;
                if (d < 0) {
                    x = x-dist/1.414;
                    y = y-dist/1.414;
                } else {
                    x = xCutRight-d;
                    y = 0;
                }
            } else if (x-dist>=200 && Math.abs(y)<0.00000001) {
                //向左放置
                x = x-dist;
                y=0;
            } else if (x-dist<200 && Math.abs(y)<0.00000001) {
                //左上切角
                double d = dist-(x-200);
                // The top-left cut runs from (200, 0) to (0, 200); a longer d puts the seat on the
                // left edge below y = 200.
                if (d<282.8){
                    x = 200-d/1.414;
                    y = 0+d/1.414;
                } else {
                    y = 200+d-282.8;
                    x = 0;
                }
            } else if((x > 0) && (x < 200) && (y > 0) && (y < 200)){
                double d = dist-x*1.414;
                if (d < 0) {
                    x = x-dist/1.414;
                    y = y+dist/1.414;
                } else {
                    y = 200+d;
                    x=0;
                }
            }else if ( Math.abs(x)<0.00000001 && y+dist<=yCutBottom) {
                //向下放置
                y=y+dist;
                x=0;
            } else if (Math.abs(x)<0.00000001 && y+dist>yCutBottom) {
                //左下切角
                double d = dist-(yCutBottom-y);
                if (d<282.8){
                    y = yCutBottom+d/1.414;
                    x = 0+d/1.414;
                } else {
                    y = rectHeight;
                    x = 200+d-282.8;
                }

            } else if ((x > 0) && (x < 200) && (y > yCutBottom) && (y < rectHeight)){
                double d = dist-(200-x)*1.414;
                if (d < 0) {
                    x = x+dist/1.414;
                    y = y+dist/1.414;
                } else {
                    x=200+d;
                    y=rectHeight;
                }
            }


        } // end circles
    }


    /**
     * Places seats on a rectangle outline with one spacing for the top and bottom and another for
     * the sides. fvertical seats go on the top, fhorizontal on each side, and the bottom gets the
     * count that remains.
     */
    public void setSeatRectangle(){

        //求出实际个数
        int actual = count;

        // Even counts gain 4 and odd counts gain 5, so actual is always even and actual / 2
        // divides exactly; 20 becomes 24 and 21 becomes 26.
        if(actual%2 == 0){
            actual = actual + 4;
        }else{
            actual = actual + 5;
        }

        //-----------------------------------------------------------
        //上下边的座位数
        int fvertical = (int) Math.ceil( (width - size) / (((height + width)*2 - 4*size-40) / actual));
        //左右边的座位数
        int fhorizontal = actual / 2 - fvertical;

        //左右间距：均匀两
        double xdis = width - size;

        //左右间距 求出均值
        xdis = xdis / (fvertical);

        //左右间距不小于座位宽度
        double xstep = xdis < size ? size : xdis;

        // x_extra_gap is how far xstep exceeds the even spacing when seats would overlap. It is 0
        // whenever xdis is at least size, and then x_offset and soffset are 0 too.
        double x_extra_gap = xstep - xdis;

        double x_offset = (fvertical / 2.0 - 1) * x_extra_gap;


        //上下间距
        double ydis = height - size - 20;

        //上下间距 求出均值
        ydis = ydis / (fhorizontal);

        //上下间距不小于座位高度
        double ystep = ydis < size + 20 ? size + 20 : ydis;

        double y_extra_gap = ystep - ydis;

        double y_offset = (fhorizontal / 2.0 - 1) * y_extra_gap;


        //从底边开始边界值 加入
        double y = height - size - 20;

        //右侧的值
        double x1 = width - size;
        //右侧过渡值 - 用来判断
        double x1y = x1 - 50;
        //下侧过渡值
        double y1y = y - 50;
        //底边
        double y1 = y;

        //底边座位数

        int scircles = count - fvertical - fhorizontal*2 + 4;

        // Example: width 1000, height 800, size 100, count 20 gives actual 24 and fvertical
        // ceil(900 / (3160 / 24)) = 7. fhorizontal is 5, so the bottom gets 20 − 7 − 10 + 4 = 7
        // seats. sdis is about 128.6, and because 7 is odd the walk starts at about 514.3.
        double sdis = width - size;

        sdis = sdis / (scircles);

        double sstep = sdis < size ? size : sdis;

        double soffset = ((scircles/2.0)-1)*x_extra_gap;


        double x;
        if (scircles % 2 == 0) //偶数
        {
            x = (width - size) / 2;
        }
        else  //奇数
        {
            x = sstep / 2 + (width - size) / 2;
        }

        // Each corner is turned 50 before x1, before the top or before the bottom. The first seat
        // on each new edge is placed by the offsets above rather than by a full step.
        for (int num = 0; num < count; num++) {
            //添加座位
            points.add(new Point((int) x, (int) y));

            //计算下一个放置位置
            if ((x+sstep) < x1y && (Math.abs(y - y1)) < 0.00000001)
            {
                //右
                y = y1;
                x = x + sstep;
            }
            else if ((x+sstep) > x1y && Math.abs(y- y1)< 0.00000001)
            {
                //右上
                y=y1-ydis+y_offset;
                x=x1;
            }
            else if ((Math.abs(x- x1) < 0.00000001) && (y - ystep) >= 50)
            {
                //上
                y = y - ystep;
                x=x1;
            }
            else if (Math.abs(x - x1) < 0.00000001 && ((y - ystep) < 50))
            {
                //左上
                x = x1 - xdis + x_offset;
                y=0;
            }
            else if ((x - xstep) >= 50 && Math.abs(y) < 0.00000001)
            {
                //左
                x = x - xstep;
                y=0;
            }
            else if ((x - xstep) < 50 && Math.abs(y) < 0.00000001)
            {
                //左下
                y = ydis - y_offset;
                x=0;
            }
            else if ((Math.abs(x) < 0.00000001) && ((y + ystep) <= y1y))
            {
                //下
                y=y+ystep;
                x=0;
            }
            else if ((Math.abs(x) < 0.00000001) && ((y + ystep) > y1y))
            {
                //右下
                x=sdis-soffset;
                y=y1;

            }
        } // end for
    }


    /**
     * Fills a grid row by row, choosing a column count that keeps cells near square for the
     * board's aspect ratio. With count 20 on a 1000 × 800 board, proportion is 0.8, column is
     * round(√25) = 5 and row is ceil(20 / 5) = 4, so each cell is 200 × 200 and xOffset centres
     * the seat by (200 − 100) / 2 = 50.
     */
    private void setSeatsByMatrix(){

        double proportion = height / width;
        int row = 0;
        int column = 0;

        // 先算列数（横向排几个）
        column = (int)Math.round(Math.sqrt(count / proportion)) ;

        //在根据列数，算行数
        row = (int) Math.ceil((double) count / column);

        double xOffset = (width / column - size ) / 2;


        // Column spacing and row spacing
        double colSpace = width / column;
        double rowSpace = height / row;

        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                // 设置小矩形的起点坐标
                Point point = new Point(
                        (int) Math.round(j * colSpace + xOffset),
                        (int) Math.round(i * rowSpace));

                points.add(point);
                // Leaves the row once count seats exist, so the last row may be partly filled: 22
                // seats in 5 columns leave 2 in the fifth row.
                if (points.size()==count){break;}
            }
        }

    }

    private void setSeatsRound0(){
        // Drawing variables
        double a = (width / 2) - (size / 2) + 10;
        double b = (height / 2) - (size / 2);
        double x0 = a - 10;

        // Work out the perimeter by integrating
        double perimeter = 0;
        double angle = 0;
        double steps = (Math.round(2 * Math.PI / 0.0001));

        for (int i = 0; i < steps; i++) {
            angle += 0.0001;
            perimeter += computeDpt(a, a, angle);
        }

        double angle2 = 0;
        double seat = 0;
        int j = 0;

        for (int i = 0; i < steps; i++) {
            angle2 += 0.0001;

            // Plot the seats at intervals relating to the circumference
            if ((int) (count * seat / perimeter) >= j) {
                double x = ((Math.sin(angle2) * a) + x0);
                double y = ((Math.cos(angle2) * a) + b);

                points.add(new Point((int) x, (int) y));

                j++;

            }

            seat += computeDpt(a, a, angle2);

        }

        for (int i = 0; i < points.size(); i++) {
            Log.i("SeatSetting", "count: "+count+", width: "+width+", height: "+height+", i: "+i+", x: "+points.get(i).x+", y: "+points.get(i).y);
        }
    }


    private void setSeatsRound(){
// Drawing variables
        double a = (width - size) / 2;
        double b = (height - size - 20) / 2;
        double x0 = a;
        double y0 = b;

        // Work out the perimeter by integrating
        double perimeter = 0;
        double angle = 0;
        double steps = (Math.round(2 * Math.PI / 0.0001));

        for (int i = 0; i < steps; i++) {
            angle += 0.0001;
            // computeDpt gives arc length per unit angle, so this sum is the perimeter divided by
            // 0.0001. seat below is scaled the same way, so their ratio is the true fraction of
            // the perimeter.
            perimeter += computeDpt(b, a, angle);
        }

        double angle2 = 0;
        double seat = 0;
        int j = 0;

        for (int i = 0; i < steps; i++) {
            angle2 += 0.0001;

            // Plot the seats at intervals relating to the circumference
            if ((int) (count * seat / perimeter) >= j) {
                // seat is the arc walked before this step, so seat j is placed once j / count of
                // the perimeter is covered. With count 4, seats land near 0, 1/4, 1/2 and 3/4 of
                // the way round, the first at angle 0.0001.
                double y = ((Math.cos(angle2) * b) + y0);
                double x = ((Math.sin(angle2) * a) + x0);

                // The first seat is at the bottom centre, and the walk moves right and up.
                points.add(new Point((int) x, (int) y));
                j++;

            }

            seat += computeDpt(b, a, angle2);

        }
        for (int i = 0; i < points.size(); i++) {
            Log.i("SeatSetting", "count: "+count+", width: "+width+", height: "+height+", i: "+i+", x: "+points.get(i).x+", y: "+points.get(i).y);
        }
    }


    //椭圆在角度 x 处的弧长微元
    static double computeDpt(double a, double b, double x) {
        // This is the speed of the point (a·cos x, b·sin x); multiplied by a small angle step, it
        // gives the arc covered. setSeatsRound passes (b, a) to match its curve (a·sin x, b·cos
        // x).
        double r = Math.sqrt(Math.pow(a * Math.sin(x), 2) + (Math.pow(b * Math.cos(x), 2)));
        return r;
    }
}
