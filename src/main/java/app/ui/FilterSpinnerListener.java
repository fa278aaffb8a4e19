/*
 * Reacts to spinner selections in one of two modes set by the constructor. Mode 0 hands the
 * spinner and four containers to MainActivity.updateFilterSections, both when an item is selected
 * and when nothing is selected. Mode 1 rebuilds a form for the chosen category: it clears and
 * refills the title preset chips, drops every "dynamic:" entry from the activity's input and group
 * maps, clears its field dependencies, gathers field specs from the activity's form config, and
 * lays them out in a core card and a skills card. Mode 1 reads and changes formConfig, formMode,
 * formInputs, fieldGroups and fieldDependencies on the activity, so those maps must exist before a
 * selection arrives.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.Spinner;

import ir.qazvinjobs.mobile.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FilterSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    /**
     * host is the filter container in mode 0 and the activity in mode 1. Likewise, input is the
     * spinner or the title input, and each is cast back to its real type when used.
     */
    public final KeyEvent.Callback host;
    public final MarginLinearLayout presetsContainer;
    public final View input;
    public final MarginLinearLayout coreContainer;
    public final MarginLinearLayout skillsContainer;

    public FilterSpinnerListener(MainActivity activity, Spinner spinner, MarginLinearLayout presetsContainer, MarginLinearLayout coreContainer, MarginLinearLayout skillsContainer, MarginLinearLayout filterContainer) {
        this.mode = 0;
        this.input = spinner;
        this.presetsContainer = presetsContainer;
        this.coreContainer = coreContainer;
        this.skillsContainer = skillsContainer;
        this.host = filterContainer;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch (mode) {
            case 0:
                MainActivity.updateFilterSections((Spinner) input, presetsContainer, coreContainer, skillsContainer, (MarginLinearLayout) host);
                return;
            default:
                MainActivity mainActivity = (MainActivity) host;
                // Mode 1: position is turned into a category key that selects both the title
                // presets and the schema.
                String categoryKey = mainActivity.categoryKeyAt(position);
                EditText titleInput = (EditText) input;
                // Old presets are removed first, so a category without presets leaves this area
                // empty instead of showing the previous category's chips.
                presetsContainer.removeAllViews();
                JSONObject config = mainActivity.formConfig;
                // Each lookup step tolerates a missing level: title_presets, then the category
                // key, then the form mode. A null at any step skips the whole presets block.
                JSONObject titlePresets = config == null ? null : config.optJSONObject("title_presets");
                JSONObject categoryPresets = titlePresets == null ? null : titlePresets.optJSONObject(categoryKey);
                JSONArray presetTitles = categoryPresets == null ? null : categoryPresets.optJSONArray(mainActivity.formMode);
                if (presetTitles != null && presetTitles.length() != 0) {
                    presetsContainer.addView(ColorPalette.createText(mainActivity, "\u0639\u0646\u0648\u0627\u0646\u200c\u0647\u0627\u06cc \u067e\u06cc\u0634\u0646\u0647\u0627\u062f\u06cc", 11.5f, ColorPalette.textGrayColor, true), ColorPalette.createMatchWrapParams());
                    HorizontalScrollView horizontalScrollView = new HorizontalScrollView(mainActivity);
                    horizontalScrollView.setHorizontalScrollBarEnabled(false);
                    MarginLinearLayout chipRow = ColorPalette.createHorizontalRow(mainActivity);
                    chipRow.setPadding(0, ColorPalette.dpToPx(mainActivity, 6.0f), 0, ColorPalette.dpToPx(mainActivity, 4.0f));
                    // Empty titles are skipped. Each chip gets a TextFillListener in mode 0 that
                    // targets the title input with that chip's own title.
                    for (int index = 0; index < presetTitles.length(); index++) {
                        String title = presetTitles.optString(index, "");
                        if (!title.isEmpty()) {
                            View chip = mainActivity.createChip(title, false);
                            chip.setOnClickListener(new TextFillListener(titleInput, title, 0));
                            chipRow.addView(chip);
                        }
                    }
                    // The chips sit in a horizontal row inside a scroll view with no scroll bar,
                    // so a long preset list scrolls sideways.
                    horizontalScrollView.addView(chipRow);
                    presetsContainer.addView(horizontalScrollView, ColorPalette.createMatchWrapParams());
                }
                LinkedHashMap<String, View> fieldGroups = mainActivity.fieldGroups;
                LinkedHashMap<String, View> fieldInputs = mainActivity.formInputs;
                coreContainer.removeAllViews();
                skillsContainer.removeAllViews();
                // Keys are collected into a list first and removed afterwards, because removing
                // from a LinkedHashMap while iterating its key set would throw
                // ConcurrentModificationException.
                ArrayList dynamicKeys = new ArrayList();
                for (String fieldKey : fieldInputs.keySet()) {
                    if (fieldKey.startsWith("dynamic:")) {
                        dynamicKeys.add(fieldKey);
                    }
                }
                Iterator inputKeys = dynamicKeys.iterator();
                while (inputKeys.hasNext()) {
                    fieldInputs.remove(inputKeys.next());
                }
                // The same list is cleared and reused for the group map. Keys without the
                // "dynamic:" prefix stay in both maps, so only prefixed entries are dropped.
                dynamicKeys.clear();
                for (String fieldKey : fieldGroups.keySet()) {
                    if (fieldKey.startsWith("dynamic:")) {
                        dynamicKeys.add(fieldKey);
                    }
                }
                Iterator groupKeys = dynamicKeys.iterator();
                while (groupKeys.hasNext()) {
                    fieldGroups.remove(groupKeys.next());
                }
                // Dependencies are emptied on every category change, before any new field is
                // added.
                mainActivity.fieldDependencies.clear();
                JSONArray fields = new JSONArray();
                HashSet seenFields = new HashSet();
                try {
                    JSONObject sharedConfig = mainActivity.formConfig;
                    JSONObject uiContract = sharedConfig == null ? null : sharedConfig.optJSONObject("shared_ui_contract");
                    // Fields are appended in a fixed order: the shared standard fields first, then
                    // the category's schema for the current form mode. The same seenFields set is
                    // passed to every call.
                    mainActivity.appendFields(fields, seenFields, uiContract == null ? null : uiContract.optJSONArray("standard_fields"));
                    JSONObject schemaConfig = mainActivity.formConfig;
                    JSONObject schemas = schemaConfig == null ? null : schemaConfig.optJSONObject("schemas");
                    JSONObject categorySchema = schemas == null ? null : schemas.optJSONObject(categoryKey);
                    mainActivity.appendFields(fields, seenFields, categorySchema == null ? null : categorySchema.optJSONArray(mainActivity.formMode));
                    // base_fields is a fallback, used only when the first two sources added
                    // nothing. For example, a category with no schema and no standard fields gets
                    // the base list.
                    if (fields.length() == 0) {
                        JSONObject baseConfig = mainActivity.formConfig;
                        mainActivity.appendFields(fields, seenFields, baseConfig != null ? baseConfig.optJSONArray("base_fields") : null);
                    }
                } catch (Exception ignored) {
                }
                // With no fields, neither container gets a card, so both stay empty after the
                // clears above.
                if (fields.length() != 0) {
                    MarginLinearLayout coreCard = ColorPalette.createCard(mainActivity);
                    coreCard.addView(mainActivity.createSectionTitle("\u0634\u0631\u0627\u06cc\u0637 \u0647\u0645\u06a9\u0627\u0631\u06cc"), ColorPalette.createMatchWrapParams());
                    coreCard.addView(ColorPalette.createText(mainActivity, "\u06af\u0632\u06cc\u0646\u0647\u200c\u0647\u0627\u06cc \u0627\u0635\u0644\u06cc \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f\u061b \u0645\u0648\u0627\u0631\u062f \u06a9\u0645\u200c\u06a9\u0627\u0631\u0628\u0631\u062f \u062f\u0627\u062e\u0644 \u00ab\u0634\u0631\u0627\u06cc\u0637 \u0628\u06cc\u0634\u062a\u0631\u00bb \u0627\u0633\u062a.", 11.2f, ColorPalette.textGrayColor, false), ColorPalette.createMatchWrapParams());
                    mainActivity.addSpacing(coreCard, 8);
                    ColorPalette.createDivider(mainActivity).setVisibility(View.GONE);
                    MarginLinearLayout skillsCard = ColorPalette.createCard(mainActivity);
                    skillsCard.addView(mainActivity.createSectionTitle("\u0645\u0647\u0627\u0631\u062a\u200c\u0647\u0627\u06cc \u0645\u0631\u062a\u0628\u0637"), ColorPalette.createMatchWrapParams());
                    skillsCard.addView(ColorPalette.createText(mainActivity, "\u06af\u0632\u06cc\u0646\u0647\u200c\u0647\u0627 \u0628\u0627 \u06af\u0631\u0648\u0647 \u0634\u063a\u0644\u06cc \u062a\u063a\u06cc\u06cc\u0631 \u0645\u06cc\u200c\u06a9\u0646\u0646\u062f\u061b \u0644\u0627\u0632\u0645 \u0646\u06cc\u0633\u062a \u0647\u0645\u0647 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f.", 11.2f, ColorPalette.textGrayColor, false), ColorPalette.createMatchWrapParams());
                    mainActivity.addSpacing(skillsCard, 8);
                    ColorPalette.createDivider(mainActivity).setVisibility(View.GONE);
                    // addedKeys removes duplicates after normalization, so two specs whose raw
                    // keys normalize to the same key yield one view, built from the first spec.
                    // Excluded keys are rejected before they can claim a slot in the set.
                    HashSet addedKeys = new HashSet();
                    int coreCount = 0;
                    int skillsCount = 0;
                    for (int index = 0; index < fields.length(); index++) {
                        JSONObject field = fields.optJSONObject(index);
                        if (field != null) {
                            String rawKey = field.optString("key", "");
                            if (!rawKey.isEmpty()) {
                                String fieldKey = mainActivity.normalizeFieldKey(rawKey);
                                if (!MainActivity.isExcludedField(fieldKey) && addedKeys.add(fieldKey)) {
                                    JSONObject fieldSpec = field;
                                    try {
                                        // The spec is copied through its JSON text, so the
                                        // normalized key can be written without changing the
                                        // object held in formConfig. If copying fails, the
                                        // original spec with its raw key is used.
                                        JSONObject copy = new JSONObject(field.toString());
                                        copy.put("key", fieldKey);
                                        fieldSpec = copy;
                                    } catch (Exception ignored) {
                                    }
                                    // isCoreField decides which card receives the field. The
                                    // counters record whether each card got at least one field.
                                    if (MainActivity.isCoreField(fieldKey)) {
                                        mainActivity.addFieldView(coreCard, fieldSpec);
                                        coreCount++;
                                    } else {
                                        mainActivity.addFieldView(skillsCard, fieldSpec);
                                        skillsCount++;
                                    }
                                }
                            }
                        }
                    }
                    // A card is attached only when it holds a field, so a card with just its title
                    // and hint never shows. Each attached card gets a 9dp bottom margin.
                    if (coreCount > 0) {
                        ColorPalette.setMarginsDp(coreCard, 0, 0, 0, 9, mainActivity);
                        coreContainer.addView(coreCard, ColorPalette.createMatchWrapParams());
                    }
                    if (skillsCount > 0) {
                        ColorPalette.setMarginsDp(skillsCard, 0, 0, 0, 9, mainActivity);
                        skillsContainer.addView(skillsCard, ColorPalette.createMatchWrapParams());
                    }
                }
                break;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
        // In mode 1 nothing happens here, so the presets and sections built for the last selection
        // remain on screen.
        switch (mode) {
            case 0:
                MainActivity.updateFilterSections((Spinner) input, presetsContainer, coreContainer, skillsContainer, (MarginLinearLayout) host);
                return;
            default:
                break;
        }
    }

    // Rebuilds the title presets and form field sections for the selected category
    public FilterSpinnerListener(MainActivity activity, MarginLinearLayout presetsContainer, EditText titleInput, MarginLinearLayout coreContainer, MarginLinearLayout skillsContainer) {
        this.mode = 1;
        this.host = activity;
        this.presetsContainer = presetsContainer;
        this.input = titleInput;
        this.coreContainer = coreContainer;
        this.skillsContainer = skillsContainer;
    }
}
