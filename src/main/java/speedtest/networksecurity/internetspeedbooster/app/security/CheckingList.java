/*
 * Shows a fixed checklist of eight rows, one for each scan step. The constructor binds the layout
 * rows item0 to item7 to positions 0 to 7 and loads the display names from SecurityItemFactory.
 * showItem then makes a row visible with its name and a spinning progress bar. setItemResult later
 * replaces the bar with a pass or fail icon. A row only appears once showItem has been called for
 * its position, because setItemResult never changes the row's own visibility.
 */
package speedtest.networksecurity.internetspeedbooster.app.security;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.booster.networkbooster.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 显示检查处理，即包含检查名称，正在检查时的进度条，以及结果图标
 */
public class CheckingList {

    private static class ItemHolder {
        View root;
        TextView nameView;
        ProgressBar progressBar;
        ImageView iconView;

        ItemHolder(View itemView) {
            root = itemView;
            nameView = (TextView) itemView.findViewById(R.id.name);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pbar);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
        }
    }

    /**
     * Only keys 0 to 7 exist. Any other position returns null, so showItem and setItemResult throw
     * a NullPointerException.
     */
    private Map<Integer, ItemHolder> items = new HashMap<Integer, ItemHolder>();
    private String[] itemNames;

    public CheckingList(View listView) {
        items.put(0, new ItemHolder(listView.findViewById(R.id.item0)));
        items.put(1, new ItemHolder(listView.findViewById(R.id.item1)));
        items.put(2, new ItemHolder(listView.findViewById(R.id.item2)));
        items.put(3, new ItemHolder(listView.findViewById(R.id.item3)));
        items.put(4, new ItemHolder(listView.findViewById(R.id.item4)));
        items.put(5, new ItemHolder(listView.findViewById(R.id.item5)));
        items.put(6, new ItemHolder(listView.findViewById(R.id.item6)));
        items.put(7, new ItemHolder(listView.findViewById(R.id.item7)));
        // The names are indexed by the same position as the rows, so the array needs an entry for
        // every position that showItem is called with.
        itemNames = SecurityItemFactory.getSecurityItemNames(listView.getContext());

    }

    public void showItem(int position) {
        ItemHolder item = items.get(position);
        item.nameView.setText(itemNames[position]);
        item.progressBar.setVisibility(View.VISIBLE);
        item.root.setVisibility(View.VISIBLE);
    }

    public void setItemResult(int position, final boolean result) {
        ItemHolder item = items.get(position);
        item.progressBar.setVisibility(View.GONE);
        // Pass or fail is carried only by the selected state (true means pass), so the icon's
        // drawable decides how each result looks.
        item.iconView.setSelected(result);
        item.iconView.setVisibility(View.VISIBLE);
    }
}
