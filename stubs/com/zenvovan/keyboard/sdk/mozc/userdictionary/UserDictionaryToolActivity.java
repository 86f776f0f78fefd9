// Stand-in for the Mozc input engine's user dictionary tool, which no registry serves: add a word
// with its reading, see the list, and delete a word by tapping it.
package com.zenvovan.keyboard.sdk.mozc.userdictionary;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvovan.keyboard.sdk.R;

import java.util.List;

/**
 * Handles a single word list whose entries hold only a reading and a word, unlike Mozc's own tool,
 * which also manages several dictionaries, a part of speech for each entry, and import and export.
 */
public class UserDictionaryToolActivity extends AppCompatActivity {

    private UserDictionary dictionary;
    private ArrayAdapter<String> adapter;
    private List<UserDictionary.Entry> entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_dictionary_tool);
        setTitle(R.string.user_dictionary_tool_title);
        dictionary = UserDictionary.getInstance(this);

        final EditText readingText = (EditText) findViewById(R.id.user_dictionary_reading);
        final EditText wordText = (EditText) findViewById(R.id.user_dictionary_word);
        findViewById(R.id.user_dictionary_add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dictionary.add(readingText.getText().toString(), wordText.getText().toString())) {
                    readingText.setText(null);
                    wordText.setText(null);
                    refresh();
                } else {
                    Toast.makeText(UserDictionaryToolActivity.this, R.string.user_dictionary_add_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });

        ListView listView = (ListView) findViewById(R.id.user_dictionary_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(entries.get(position));
            }
        });
        refresh();
    }

    private void confirmDelete(final UserDictionary.Entry entry) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.user_dictionary_delete_message, entry.word))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dictionary.remove(entry);
                        refresh();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void refresh() {
        entries = dictionary.getEntries();
        adapter.clear();
        for (UserDictionary.Entry entry : entries) {
            adapter.add(entry.word + "（" + entry.reading + "）");
        }
    }
}
