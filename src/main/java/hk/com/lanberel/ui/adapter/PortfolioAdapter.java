/*
 * Extends AccountPortfolioAdapter to draw each held product as a row with name, quantity, price,
 * market value and currency. getView reuses rows through a PortfolioHolder tag, blanks every field
 * and calls bindPortfolioItem, which subclasses may override, before striping the background. The
 * price text depends on the app's package name. Optional settings can show the raw quantity or
 * rewrite price and market value to three decimals. getCellLayoutID picks the row layout.
 */
package hk.com.lanberel.ui.adapter;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.xml.model.portfolio_response_product;

import java.text.DecimalFormat;
import java.util.List;

public class PortfolioAdapter extends AccountPortfolioAdapter 
{
	protected void bindPortfolioItem(PortfolioHolder holder) {
        
        // Exchange and product code go on the first line and the product name on the second.
        holder.productName.setText(String.format("%s %s\r\n%s", holder.product.exchange_code, holder.product.product_code, holder.product.product_name));
        // With showRawQuantity set, qty is shown exactly as received. Otherwise it goes through
        // NumberFormatter.
        if (ExtendedApplication.showRawQuantity == true)
        {
        	holder.quantity.setText(  holder.product.qty);
        }
        else
        holder.quantity.setText(NumberFormatter.formatNumber( holder.product.qty));
        
        String debugMsg = new StringBuilder()
        					.append("_holder.product.avg_cost")
        					.append(holder.product.avg_cost)
        					.toString();

        
        // The package name picks the price text. Two listed packages show the price alone; one of
        // them is matched by substring, not equality. One package shows price over market value,
        // and any other package shows price over average cost, split by "/\n".
        String packageName=ExtendedApplication.getContext((Fragment) null).getPackageName();
        
        if(packageName.equals("hk.com.lanberel.posang.trade"))
        	holder.price.setText(holder.product.price);
        else if(packageName.equals("hk.com.lanberel.sungrow.trade"))
        	holder.price.setText(holder.product.price + "/\n" + holder.product.mv);
        else if(packageName.contains("hk.com.lanberel.ajsec.trade"))
        	holder.price.setText(holder.product.price);
        else
        	holder.price.setText(holder.product.price + "/\n" + holder.product.avg_cost  );
        
        // Market value uses amount formatting, which differs from the number formatting used for
        // quantity.
        holder.marketValue.setText(NumberFormatter.formatAmount( holder.product.mv));
        holder.currency.setText( holder.product.ccy);
        
        // Three-decimal mode overwrites the price and market value set above, dropping any second
        // line. For example, "1234567.8" shows as "1,234,567.800". A null or non-numeric value
        // keeps the text set above.
        if(ExtendedApplication.getInstance().showThreeDecimalPrices)
        {
        	DecimalFormat df = new DecimalFormat("###,###,###,###,##0.000");
        	setThreeDecimalText(holder.price, holder.product.price, df);
        	setThreeDecimalText(holder.marketValue, holder.product.mv, df);
        }
    }

    /**
     * Writes value with df, but only when it parses as a double. On null or unparsable text, the
     * view keeps its current text.
     */
    private static void setThreeDecimalText(TextView view, String value, DecimalFormat df) {
        if (value == null) return;
        try {
            view.setText(df.format(Double.parseDouble(value)));
        } catch (NumberFormatException e) {
            // keep the text already set
        }
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) 
    {
        PortfolioHolder holder;

        // Local reference to the product list inherited from the base adapter. Returns null when
        // the list is missing or the position is out of range.
        List<portfolio_response_product> products = this.products;
        if (products == null) return null;
        if (position >= products.size()) return null;

        // Layout ids come from getCellLayoutID, so a subclass changes the row layout by overriding
        // it. The chosen layout must contain the five view ids looked up below.
        if (rowView == null) {
            rowView = ExtendedApplication.getCurrentActivity().getLayoutInflater()
                            .inflate(getCellLayoutID(), parent, false);

            holder = new PortfolioHolder();
            rowView.setTag(holder);
            
            holder.productName 	= (TextView) rowView.findViewById(R.id.productNameTextView);
            holder.quantity 	= (TextView) rowView.findViewById(R.id.qtyTextView);
            holder.price 		= (TextView) rowView.findViewById(R.id.refPriceTextView);
            holder.marketValue 	= (TextView) rowView.findViewById(R.id.mvTextView);
            holder.currency 	= (TextView) rowView.findViewById(R.id.ccyTextView);

		}
        else {
            holder = (PortfolioHolder)rowView.getTag();
            if(holder == null){
            	String message = "_holderisnull: why " + position;
			}
        }

        // All five fields are blanked before binding. An overriding bindPortfolioItem that skips a
        // field then leaves it empty rather than showing text from the row's previous product.
        holder.product = this.products.get(position);
        holder.productName.setText("");
        holder.quantity.setText("");
        holder.price.setText("");
        holder.marketValue.setText("");
        holder.currency.setText("");

        // set texts
        bindPortfolioItem(holder);
		
        // Even rows use table colour 2 and odd rows use colour 1.
        if (position % 2 == 0)
            rowView.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources()
                .getColor(R.color.theme1_general_table_colour_2));
        else
            rowView.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources()
                .getColor(R.color.theme1_general_table_colour_1));
        
        return rowView;
    }
    
    /**
     * Default row layout. Subclasses override this to supply another layout with the same view
     * ids.
     */
    public int getCellLayoutID() {
        return R.layout.cell_sec_account_portfolio;
    }

/**
 * Holds the product bound to a row and its five text views. It is stored as the row tag so a
 * recycled row skips the findViewById lookups.
 */
public static class PortfolioHolder 
{
   
    public portfolio_response_product product;
    
    public TextView productName;
    public TextView quantity;
    public TextView price;
    public TextView marketValue;
    public TextView currency;
}
}
