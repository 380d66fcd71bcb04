package com.example.bottomnavigation.function.plantinfo

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnEditorAction
import butterknife.OnTextChanged
import butterknife.Unbinder
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.BaseActivity

/**
 * A plant looked up by name: the title bar's search box names the plant, which the screen then
 * shows. Its views and listeners are bound by PlantInfoActivity_ViewBinding (ButterKnife).
 */
class PlantInfoActivity : BaseActivity() {
    @BindView(R.id.title_search_edit)
    lateinit var searchEdit: EditText
    @BindView(R.id.title_search_clear)
    lateinit var searchClear: View
    @BindView(R.id.plant_text)
    lateinit var plant: TextView
    @BindView(R.id.title_left_iv)
    lateinit var titleLeftIv: ImageView
    private lateinit var unbinder: Unbinder

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_plant_info)
        super.onCreate(savedInstanceState)
        unbinder = ButterKnife.bind(this)
    }

    /** The search key shows the plant named in the box; an empty box is not searched. */
    @OnEditorAction(R.id.title_search_edit)
    fun onEditorAction(actionId: Int): Boolean {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return false
        val name = searchEdit.text.toString().trim()
        if (!TextUtils.isEmpty(name)) plant.text = name
        return true
    }

    /** The clear button shows only while the box holds text. */
    @OnTextChanged(R.id.title_search_edit)
    fun onTextChanged(s: CharSequence) {
        searchClear.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
    }

    @OnClick(R.id.title_search_clear)
    fun clearSearch() {
        searchEdit.setText("")
    }

    @OnClick(R.id.title_left_iv)
    fun back() {
        finish()
    }

    override fun onDestroy() {
        unbinder.unbind()
        super.onDestroy()
    }
}
