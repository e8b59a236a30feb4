/*
 * Formats a rectangular int table as tab-separated text: each row ends with a bar and the row's
 * sum, and a last line gives the column sums and the grand total. main prints a sample table and a
 * few printf layouts.
 */
package com.velvera.ipmi.text;

class TwoWayTable {
	int[][] cell = null;
	public static void main(String args[]){
		int[][] cell = new int[3][5];
		cell[0] = new int[]{41, 6, 3, 8333, 21};
		cell[1] = new int[]{923232, 1, 512, 3, 18};
		cell[2] = new int[]{13, 72, 8, 11, 39};
		TwoWayTable table = new TwoWayTable(cell);
		System.out.println(table.toString());
		System.out.printf("%10d| %10d| %10d|\n", 1, 123, 123);
		System.out.printf("%20s: %s\n", "blade", "asdfasdfa");
		System.out.printf("%20s: %s\n", "dddd", "asdfasdf");
		System.out.printf("%20s: %s\n", "aaaaa", "asdf");
		System.out.printf("%20s: %s\n", "bladxxde", "asdfasfa");
		System.out.printf("\f\n");
		System.out.printf("%20s: %s\n", "bladxxde", "asdfasfa");
	}
	public TwoWayTable(int[][] cell){
		// The caller's array is kept by reference, not copied, and cell[0] is read, so at least
		// one row is required.
		int[][] sumCell = new int[cell.length][cell[0].length];
		this.cell = cell;
	}
	public String toString(){
		StringBuffer sb = new StringBuffer("");
		for(int row = 0;row < cell.length;row++){
			for(int col = 0;col < cell[row].length;col++){
				sb.append(cell[row][col] + "\t");
			}
			sb.append("|\t" + calRowSum(cell[row])
						+ "\n");
		}
		// For the sample, row 0 sums to 8404 (41+6+3+8333+21) and column 0 to 923286
		// (41+923232+13); the last figure is the sum of all column sums.
		int[] colsum = calColSum(cell);
		for(int col = 0;col < colsum.length;col++){
			sb.append(colsum[col] + "\t");
		}
		sb.append("|\t" + calRowSum(colsum));
		return sb.toString();
	}
	public int calRowSum(int[] row){
		int sum = 0;
		for(int i = 0;i < row.length;i++){
			sum += row[i];
		}
		return sum;
	}
	public int[] calColSum(int[][] cell){
		// The result always has five slots, so a row longer than five entries throws
		// ArrayIndexOutOfBoundsException and shorter rows leave trailing zeros.
		int[] colsum = new int[5];
		
		for(int row = 0;row < cell.length;row++){
			for(int col = 0;col < cell[row].length;col++){
				colsum[col] += cell[row][col];
			}
		}
		return colsum;
		
	}
}
