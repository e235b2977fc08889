/*
 * Arranges views in a grid built from nested LinearLayouts. The outer container holds one inner
 * LinearLayout per line, and each line holds cells whose layout weights share its length. In
 * vertical orientation the lines are rows laid out horizontally; in horizontal orientation they
 * are columns laid out vertically, so row and column swap roles in the lookup methods. columnCount
 * caps how much weight a line takes before addView moves on, and rowCount is the container's
 * weight sum, grown on demand. The class is not a View itself, so callers place getContainer() in
 * their hierarchy.
 */
package app.ui3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class WeightedGridLayout
{
	private final Context context;
	
	private int orientation = LinearLayout.VERTICAL;
	private int columnCount = 1;
	private int rowCount = 1;
	
	private final LinearLayout container;
	/**
	 * A single instance shared by every line layout, with weight 1 so each line gets an equal
	 * share of rowCount; changing it changes every line.
	 */
	private final LinearLayout.LayoutParams cellParams;

	
	public WeightedGridLayout(Context context)
	{
		this.context = context;
		
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setWeightSum(rowCount);
		
		cellParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		cellParams.weight = 1;
		
		LinearLayout ll = new LinearLayout(context);
		ll.setWeightSum(columnCount);
		ll.setLayoutParams(cellParams);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		
		container.addView(ll);
	}
	
	
	private void growRows()
	{
		setRowCount(rowCount + 1);
	}
	
	
	
	private LinearLayout.LayoutParams createCellParams(int weight, int margin)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = weight;
		
		// Zeroes the dimension along the line so that only the weight decides it: width in
		// vertical orientation, height in horizontal.
		if (orientation == LinearLayout.VERTICAL)
			params.width = 0;
		else 
			params.height = 0;
		
		params.setMargins(margin, margin, margin, margin);
		return params;
	}

	
	private LinearLayout.LayoutParams toCellParams(View view)
	{
		// Existing LinearLayout params are changed in place and keep their weight and margins;
		// anything else gets fresh params with weight 1 and margin 1. It reads this.orientation,
		// which setOrientation updates first.
		if (view.getLayoutParams() != null && (view.getLayoutParams() instanceof LinearLayout.LayoutParams))
		{
			if (orientation == LinearLayout.VERTICAL)
			{
				view.getLayoutParams().width = 0;
				view.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
			}
			else 
			{
				view.getLayoutParams().height = 0;
				view.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
			}
			return (LinearLayout.LayoutParams) view.getLayoutParams();
		}
		else
		{
			return createCellParams(1, 1);
		}
	}

	
	/**
	 * Example with columnCount 3: a line holding two weight-1 cells sums to 2, which is below 3,
	 * so the view goes in at index 2. An empty line takes it at index 0. When every line is full,
	 * a new line is appended and receives it.
	 */
	public void addView(View view, int margin)
	{
		for (int i=0;i<container.getChildCount();i++)
		{
			LinearLayout row = (LinearLayout)container.getChildAt(i);
			
			if (row.getChildCount() == 0)
			{
				addViewAt(view, i, 0, 1, margin);
				return;
			}
			
			float weightSum = 0;
			for (int j=0;j<row.getChildCount();j++)
			{
				weightSum += ((LinearLayout.LayoutParams)row.getChildAt(j).getLayoutParams()).weight;
			}
			
			if (weightSum < columnCount)
			{
				addViewAt(view, i, (int) weightSum, 1, margin);
				return;
			}
		}
		
		growRows();
		addViewAt(view, rowCount - 1, 0, 1, margin);
	}
	
	public void reflow(View view, int index, int margin)
	{
		int r = index / columnCount;
		int c = index % columnCount;
		
		addViewAt(view, r, c, 1, margin);
		for (int i=r;i<container.getChildCount();i++)
		{
			LinearLayout row = (LinearLayout)container.getChildAt(i);
			if (row.getChildCount() > columnCount)
			{
				// move view
				
				View v = row.getChildAt(columnCount);
				row.removeView(v);
				
				addViewAt(v, i + 1, 0, 1, margin);
			}
		}
	}
	
	
	/**
	 * Replaces the view's params with fresh ones and adds at most one line, so row may exceed the
	 * last index by only one. The weight sum becomes min(sum, columnCount): a single weight-1 cell
	 * in a 3-column line gives a sum of 1 and spans the whole line, while a full line gives 3 and
	 * each cell takes a third.
	 */
	public void addViewAt(View view, int row, int column, int weight, int margin)
	{
		view.setLayoutParams(createCellParams(weight, margin));
		
		if (row > container.getChildCount() - 1)
		{
			setRowCount(rowCount + 1);
		}
		
		LinearLayout r = (LinearLayout)container.getChildAt(row);
		r.addView(view, column);
		
		float weightSum = 0;
		for (int j=0;j<r.getChildCount();j++)
		{
			weightSum += ((LinearLayout.LayoutParams)r.getChildAt(j).getLayoutParams()).weight;
		}
		r.setWeightSum(weightSum < columnCount ? weightSum : columnCount);
	}
	
	
	/**
	 * Returns the view's column, which is its index inside its row in vertical orientation and the
	 * index of its line in horizontal orientation; returns -1 when the view is absent.
	 */
	public int indexOfView(View view)
	{
		if (orientation == LinearLayout.VERTICAL)
		{
			for (int i=0;i<container.getChildCount();i++)
			{
				LinearLayout row = (LinearLayout)container.getChildAt(i);
				int col = row.indexOfChild(view);
				if (col != -1)
				{
					return col;
				}
			}
		}
		else
		{
			for (int i=0;i<container.getChildCount();i++)
			{
				LinearLayout row = (LinearLayout)container.getChildAt(i);
				if (row.indexOfChild(view) != -1)
				{
					return i;
				}
			}
		}
		
		return -1;
	}
	
	
	public View getContainer()
	{
		return container;
	}

	
	public View getViewAt(int index)
	{
		for (int i=0;i<container.getChildCount();i++)
		{
			LinearLayout row = (LinearLayout)container.getChildAt(i);
			if (index < row.getChildCount())
			{
				return row.getChildAt(index);
			}
			
			index-=row.getChildCount();
		}
		return null;
	}
	
	/**
	 * Returns null for any row or column out of range; in horizontal orientation the column
	 * selects the line and the row selects the child.
	 */
	public View getCellAt(int row, int column)
	{
		LinearLayout rowChild;
		if (orientation == LinearLayout.VERTICAL)
		{
			if (row > container.getChildCount() - 1) return null;
			rowChild = (LinearLayout)container.getChildAt(row);
			if (rowChild == null) return null;
			if (column > rowChild.getChildCount() - 1) return null;

			return rowChild.getChildAt(column);
		}
		else 
		{
			if (column > container.getChildCount() - 1) return null;
			rowChild = (LinearLayout)container.getChildAt(column);
			if (rowChild == null) return null;
			if (row > rowChild.getChildCount() - 1) return null;

			return rowChild.getChildAt(row);
		}
	}

	public int getViewCount()
	{
		int total = 0;
		for (int i=0;i<container.getChildCount();i++)
		{
			LinearLayout row = (LinearLayout)container.getChildAt(i);
			total += row.getChildCount();
		}
		
		return total;
	}
	
	/**
	 * Both branches give the same flat index that getViewAt accepts: the view's index in its line
	 * plus the children of all earlier lines.
	 */
	public int positionOfView(View view)
	{
		if (orientation == LinearLayout.VERTICAL)
		{
				for (int i=0, ind=0;i<container.getChildCount();i++)
				{
				LinearLayout row = (LinearLayout)container.getChildAt(i);
				if (row.indexOfChild(view) != -1)
				{
					return ind + row.indexOfChild(view);
				}
				ind+= row.getChildCount();
				}
		}
		else
		{
				for (int i=0;i<container.getChildCount();i++)
				{
				LinearLayout row = (LinearLayout)container.getChildAt(i);
				int col = row.indexOfChild(view);
				if (col != -1)
				{
					int p = col;
	
					for (int j=0;j<i;j++)
					{
						p+=((LinearLayout)container.getChildAt(j)).getChildCount();
					}
	
					return p;
				}
			}
		}

		return -1;
	}
	
	/**
	 * Empties each line but keeps the line layouts and rowCount, so later additions fill from the
	 * first line again.
	 */
	public void removeAllViews2()
	{
		for (int i=0;i<container.getChildCount();i++)
			((LinearLayout)container.getChildAt(i)).removeAllViews();
	}
	
	/**
	 * Returns the line index in vertical orientation and the index inside the line in horizontal
	 * orientation, or -1 when the view is absent.
	 */
	public int rowOfView(View view)
	{
		if (orientation == LinearLayout.VERTICAL)
		{
			for (int i=0;i<container.getChildCount();i++)
			{
				LinearLayout row = (LinearLayout)container.getChildAt(i);
				if (row.indexOfChild(view) != -1)
				{
					return i;
				}
			}
		}
		else
		{
			for (int i=0;i<container.getChildCount();i++)
			{
				LinearLayout row = (LinearLayout)container.getChildAt(i);
				int indexOfChild = row.indexOfChild(view);
				if (indexOfChild != -1)
				{
					return indexOfChild;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Resets every line's weight sum to columnCount, which replaces the smaller sum that addViewAt
	 * gave partial lines, so their cells stop stretching until the next addViewAt on that line.
	 */
	public void setColumnCount(int columnCount)
	{
		this.columnCount = columnCount;
			
		for (int i=0;i<container.getChildCount();i++)
		{
			LinearLayout v = (LinearLayout)container.getChildAt(i);
			v.setWeightSum(columnCount);
		}
	}
	
	public void setContainerParams(ViewGroup.LayoutParams params)
	{
		container.setLayoutParams(params);
	}
	
	/**
	 * Does nothing for the current orientation. Otherwise it swaps the outer and inner
	 * orientations and rewrites each cell's params so the zeroed dimension follows the new
	 * direction.
	 */
	public void setOrientation(int orientation)
	{
		if (orientation == this.orientation) return;
		
		this.orientation = orientation;
		if (orientation == LinearLayout.HORIZONTAL)
		{
			container.setOrientation(LinearLayout.HORIZONTAL);
			for (int j=0;j<container.getChildCount();j++)
			{
				LinearLayout v = (LinearLayout)container.getChildAt(j);
				v.setOrientation(LinearLayout.VERTICAL);
				for (int i=0;i<v.getChildCount();i++)
				{		
					v.getChildAt(i).setLayoutParams(toCellParams(v.getChildAt(i)));
				}
			}
		}
		else
		{
			container.setOrientation(LinearLayout.VERTICAL);
			container.requestLayout();
			for (int j=0;j<container.getChildCount();j++)
			{
				LinearLayout v = (LinearLayout)container.getChildAt(j);
				v.setOrientation(LinearLayout.HORIZONTAL);
				for (int i=0;i<v.getChildCount();i++)
				{
					v.getChildAt(i).setLayoutParams(toCellParams(v.getChildAt(i)));
				}
			}
		}		
		container.requestLayout();
	}
	
	/**
	 * Only ever adds lines; a smaller value leaves the existing lines in place and changes only
	 * the container's weight sum.
	 */
	public void setRowCount(int rowCount)
	{
		this.rowCount = rowCount;
		container.setWeightSum(rowCount);
		
		while (rowCount > container.getChildCount())
		{
			LinearLayout ll = new LinearLayout(context);
			ll.setWeightSum(columnCount);
			ll.setLayoutParams(cellParams);
			
			ll.setOrientation(LinearLayout.HORIZONTAL);
			
			container.addView(ll);
		}
	}
}
