/*
 * Shows label templates as cards with a live LabelView preview, the label name and a width x
 * height size line. bind builds the label file path from the item's own getFileName when the item
 * has a manager, and otherwise under AppDirs.onlineDir and the adapter's directory. The card whose
 * template equals selectedTemplate gets a selection foreground, and the others have it cleared.
 */
package app.ui.select;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;

import app.label.LengthValue;
import app.cache.CacheManager;
import app.editor2.AppDirs;
import app.base.BaseListAdapter;

/**
 * 标签选择适配器
 */
public final class LabelSelectAdapter extends BaseListAdapter<LabelsManager.LabelInfo> {
    @Nullable
    public String selectedTemplate;
    @NonNull
    public String directory;

    public LabelSelectAdapter(Context context, @Nullable String selectedTemplate, @NonNull String directory) {
        super(context);
        this.selectedTemplate = selectedTemplate;
        this.directory = directory;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createLabelHolder(parent, viewType);
    }

    @NonNull
    public LabelItemHolder createLabelHolder(@NonNull ViewGroup parent, int viewType) {
        return new LabelItemHolder();
    }

    /**
     * 标签列表项持有者
     */
    public final class LabelItemHolder extends BaseHolder {
        public FrameLayout infoContainer;
        public LabelView labelView;
        public AppCompatTextView nameView;
        public AppCompatTextView sizeView;

        public LabelItemHolder() {
            super(R.layout.item_select_label_info);
            infoContainer = findViewById(R.id.item_label_info_container);
            labelView = findViewById(R.id.item_select_label_view);
            nameView = findViewById(R.id.item_select_label_name);
            sizeView = findViewById(R.id.item_select_label_size);
        }

        @Override
        public void bind(int position) {
            final LabelsManager.LabelInfo item = getItem(position);
            // For a null item nothing is bound, and the card keeps whatever this holder showed
            // before.
            if (item != null) {
                nameView.setText(StringUtils.defaultDashIfEmpty(item.labelName));
                // Each dimension is formatted by LengthValue.toSimpleString before being joined,
                // with width first and height second.
                final String sizeText = String.format("%s x %s", new LengthValue(item.labelWidth).toSimpleString(), new LengthValue(item.labelHeight).toSimpleString());
                sizeView.setText(StringUtils.defaultDashIfEmpty(sizeText));

                // The shared global manager is handed to the view on every bind, always before
                // loadLabelFile runs.
                labelView.setGlobalManager(CacheManager.globalManager);

                // For example, with no manager, directory "shop" and fileName "a.json", the path
                // is onlineDir followed by "/shop/a.json". With a manager, getFileName() is used
                // as returned, and the fileName field is not read.
                final String fileName = item.getManager() == null
                    ? String.format("%s/%s/%s", AppDirs.onlineDir, directory, item.fileName)
                    : item.getFileName();
                labelView.loadLabelFile(fileName);

                // The else branch clears the foreground because a recycled card would otherwise
                // keep the selection overlay of its earlier label.
                if (StringUtils.equalsNullSafe(selectedTemplate, item.template)) {
                    infoContainer.setForeground(ResourceUtils.getDrawable(R.drawable.item_selected_bg));
                } else {
                    infoContainer.setForeground(null);
                }
            }
        }
    }
}
