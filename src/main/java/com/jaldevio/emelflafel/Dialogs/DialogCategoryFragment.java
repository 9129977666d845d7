/*
 * Shows a dialog for adding and renaming categories stored under the "Category" node of the
 * Firebase Realtime Database. onCreateView wires the views and starts getCatePosts, whose live
 * listener keeps the categories list, the spinner and the catId counter in step with the database.
 * Picking a spinner item after the first automatic selection loads that category into the text
 * field and switches the button label to edit mode. The button's current label then decides
 * whether a click runs AddCategory or EditCategory. The live listener is removed in onDestroyView.
 */
package com.jaldevio.emelflafel.Dialogs;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.jaldevio.emelflafel.Models.Category;
import com.jaldevio.emelflafel.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class DialogCategoryFragment extends DialogFragment {
    Button btn_add_edit_cat;
    EditText add_edit_cat_name;
    Spinner spinnercategory;
    /**
     * Mirror of the Category node, rebuilt on each database change; the spinner adapter and the
     * edit selection both index into it.
     */
    List<Category>  categories = new ArrayList<>();
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference myRefCat = database.getReference("Category");
    /**
     * getCatePosts sets this to the categoryId of the last child in snapshot order, and
     * AddCategory gives each new category catId + 1.
     */
    int catId = 0;
    Category cat;
    Context Mcontext;
    /**
     * Counts spinner selection callbacks since the last reset. At 0 the next selection is the
     * automatic one that comes with a new adapter and is ignored; at 1 or more a pick enters edit
     * mode.
     */
    int isEdit = 0;
    ValueEventListener categoriesListener;
    public DialogCategoryFragment() {
    }

    @SuppressLint("ValidFragment")
    public DialogCategoryFragment(Context mcontext) {
        Mcontext = mcontext;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_category, container, false);
        spinnercategory = view.findViewById(R.id.dialog_spinnercategory);
        btn_add_edit_cat = view.findViewById(R.id.btn_add_edit_cat);
        add_edit_cat_name = view.findViewById(R.id.add_edit_cat_name);
        spinnercategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: after a reload isEdit is 0, so the automatic selection of item 0 only
                // raises it to 1; a later pick of item 2 loads categories.get(2) into the form.
                if (isEdit >= 1 ){
                    cat = categories.get(position);

                    add_edit_cat_name.setText(cat.getCategoryName());
                    btn_add_edit_cat.setText(getResources().getString(R.string.dialog_text_btn_cat_edit));
                } isEdit++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btn_add_edit_cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label doubles as the mode flag. The add check runs first, and the edit path
                // changes the label only inside its asynchronous query callback, so one click runs
                // at most one of the two actions.
                if(btn_add_edit_cat.getText().toString().equals(getResources().getString(R.string.dialog_text_btn_cat))){
                    AddCategory();
                }
                if(btn_add_edit_cat.getText().toString().equals(getResources().getString(R.string.dialog_text_btn_cat_edit))){
                    EditCategory();
                }

            }
        });

        getCatePosts();
        return view;
    }

    private void EditCategory() {
        Toast.makeText(Mcontext, "Edit Cateogur :D ",  Toast.LENGTH_SHORT).show();
         final String textnameCat = add_edit_cat_name.getText().toString().trim();
        // Blank or whitespace-only names are rejected with a toast and nothing is written.
        if (!textnameCat.isEmpty()){
            if (cat != null){
                // cat_edit is the same object held in categories, so renaming it also changes the
                // spinner's list entry before the database answers.
                final Category cat_edit = cat;
                cat_edit.setCategoryName(textnameCat);
                // Finds every child whose categoryId matches; each match is renamed under its own
                // push key, so duplicate ids all get the new name.
                myRefCat.orderByChild("categoryId").equalTo(cat_edit.getCategoryId()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                            final Category cat_selected = data.getValue(Category.class);
                            // catId is raised to at least the matched id, so the next add starts
                            // above it.
                            catId = Math.max(catId, cat_selected.getCategoryId());
                            String keyCatEdit = data.getKey();
                            myRefCat.child(keyCatEdit).child("categoryName").setValue(textnameCat);

                            add_edit_cat_name.setText("");
                            btn_add_edit_cat.setText(getResources().getString(R.string.dialog_text_btn_cat));
                            // Leaves edit mode: the form is cleared, the label goes back to add,
                            // and the next selection callback is ignored again.
                            isEdit = 0;
                        }

                        // Rebinding shows the renamed object; it also resets the selection, which
                        // isEdit = 0 above keeps from re-entering edit mode.
                        spinnercategory.setAdapter(new ArrayAdapter<Category>(Mcontext, R.layout.simple_list_item_spinner, categories));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }else {
            Toast.makeText(Mcontext, getResources().getString(R.string.Category_empty), Toast.LENGTH_SHORT).show();
        }
    }

    private void AddCategory() {
        String Nameextnsion = add_edit_cat_name.getText().toString().trim();
        if (!Nameextnsion.isEmpty()){
            // Example: if the last loaded category has id 4, the new one gets id 5 under a fresh
            // push key, and the live listener then adds it to the spinner.
            final Category addCatPost = new Category(catId + 1 , Nameextnsion);
            String catKey = myRefCat.push().getKey();
            myRefCat.child(catKey).setValue(addCatPost);
            add_edit_cat_name.setText("");
        }else {
            Toast.makeText(Mcontext, getResources().getString(R.string.Category_empty), Toast.LENGTH_SHORT).show();
        }
    }

    private void getCatePosts() {
        // A persistent listener: it fires once with the current data and again on every change
        // under Category, so adds and renames show up without a manual reload.
        categoriesListener = myRefCat.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                categories.clear();
                for (DataSnapshot data : dataSnapshot.getChildren()){
                    Category catModel = data.getValue(Category.class);
                    // Overwritten for each child, so catId ends as the id of the last child rather
                    // than the largest.
                    catId = catModel.getCategoryId();

                    categories.add(catModel);
                }
                // a new list selects its first item again: that selection is not a choice to edit
                isEdit = 0;
                spinnercategory.setAdapter(new ArrayAdapter<Category>(Mcontext, R.layout.simple_list_item_spinner, categories));

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops database updates once the view is gone, so the listener no longer rebinds the
        // detached spinner.
        myRefCat.removeEventListener(categoriesListener);
    }

}
