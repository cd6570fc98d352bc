/*
 * Shows the user's saved editor drafts in a RecyclerView and lets them reopen or delete each one.
 * onCreateView inflates the binding; onViewCreated then calls initView to create the adapter and
 * the empty drafts list, and reloadDrafts fills that list from EditorSdkAdapter. refresh repeats
 * the reload once the view exists. Tapping a row stores it in pendingDraft and opens it with
 * request code 500. A RESULT_OK return carrying a non-empty result action offers to delete that
 * draft, and every delete path ends in removeDraft, which deletes, logs and reloads.
 */
package com.pro.fragment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.tradplus.ads.GlideUtils
import com.tradplus.ads.EditorSdkAdapter
import com.tradplus.ads.VideoInfo2
import com.ve.demo.R
import com.ve.demo.databinding.ProFragmentDraftLayoutBinding
import com.ve.demo.dialog.IDialog
import com.ve.proxy.AbsMainActivity
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.exception.InvalidArgumentException
import com.dalrivio.publik.fragment.BaseV4Fragment
import com.pelvovik.utils.TimeFormatter
import com.pelvovik.utils.TimeUtils
import com.synerel.SysAlertDialog
import com.synerel.model.KV

class EditorDraftFragment : BaseV4Fragment() {
    private lateinit var binding: ProFragmentDraftLayoutBinding
    /**
     * Null until initView runs; getItemCount, onBindViewHolder and reloadDrafts all dereference it
     * with !!.
     */
    private var drafts: ArrayList<VideoInfo2>? = null
    /**
     * Holds the row tapped most recently, so onActivityResult knows which draft the editor
     * returned from; each outcome of that flow sets it back to null.
     */
    private var pendingDraft: VideoInfo2? = null
    private var adapter: DraftAdapter? = null
    /**
     * Emptied by clearViewCache in onDestroyView.
     */
    private val viewCache:MutableMap<Int,View> = mutableMapOf()

    /**
     * Matches by identity (===), not equals, so only the exact instance held in drafts is found. A
     * null draft, a null list or no match all return 0, so a logged 0 can also mean not found.
     */
    private fun findDraftPosition(draft: VideoInfo2?): Int {
        if (draft == null) {
            return 0
        }
        val num = drafts?.size?:return 0
        for (index in 0 until num) {
            if (drafts!![index] === draft) {
                return index
            }
        }
        return 0
    }

    /**
     * Replaces the list with what listDrafts returns. Must run after initView, because the non-empty
     * branch dereferences drafts with !!.
     */
    private fun reloadDrafts() {
        // Clears the existing list instead of assigning a new one, because the adapter reads this
        // same list object through drafts.
        drafts?.clear()
        val items = EditorSdkAdapter.getInstance().listDrafts(context)
        if (items?.isNotEmpty()==true) {
            drafts!!.addAll(items)
            binding.tvNum.text = if (items.size > 0) "${items.size}" else ""
            binding.tvNum.visibility = View.VISIBLE
            binding.emptyDraft.visibility = View.GONE
        } else {
            binding.emptyDraft.visibility = View.VISIBLE
            binding.tvNum.visibility = View.GONE
            // The create-draft button is wired only when the list is empty, which is the only case
            // where the emptyDraft view is made visible.
            binding.createDraft.setOnClickListener {
                (requireActivity() as AbsMainActivity).openMediaPickerWithAd()
            }
        }
        // Runs in both branches, so a list that has just become empty also redraws with no rows.
        adapter?.notifyDataSetChanged()
    }

    private fun showDeleteDialog(tip: Int, iDialog: IDialog?) {
        // Returns without showing a dialog once the host activity is destroyed.
        if (requireActivity().isDestroyed) {
            return
        }
        // The first button's listener calls onDialogCancel and the second calls onDialogSure; both
        // dismiss the dialog first.
        SysAlertDialog
            .showHLAlertDialog(
                context,
                tip,
                R.string.draft_dialog_pos1,
                { dialog, pos ->
                    dialog.dismiss()
                    iDialog?.onDialogCancel()
                },
                R.string.draft_dialog_neg1,
                { dialog, pos ->
                    dialog.dismiss()
                    iDialog?.onDialogSure()
                },
            )
            .setCancelable(true)
    }

    private fun initView() {
        binding.recyclerView.itemAnimator = DefaultItemAnimator()
        // The adapter and drafts are both set before the adapter is attached, so the first
        // getItemCount call finds a list.
        adapter = DraftAdapter(requireContext(), Glide.with(this))
        drafts = ArrayList()
        binding.recyclerView.adapter = adapter
    }

    private fun removeDraft(draft: VideoInfo2?, canceled: Boolean) {
        val deleted = EditorSdkAdapter.getInstance().deleteDraft(context, draft)
        // Runs after deleteDraft but before reloadDrafts, so drafts still holds the instance and
        // the logged index is its row before removal.
        onEvent("work_draft_del", KV("work_draft_del", ("" + findDraftPosition(draft))))
        // A toast reporting success or failure is shown only when canceled is true.
        if (canceled) {
            Toast.makeText(
                context,
                getString(if (deleted) R.string.delete_success else R.string.delete_failed),
                Toast.LENGTH_SHORT
            )
                .show()
        }
        reloadDrafts()
    }

    fun refresh(){
        // rootView is set in onCreateView. Before that, binding is not initialized and reloadDrafts would
        // throw.
        if (rootView!=null){
            reloadDrafts()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, and of the OK results only request code 500 is
        // handled.
        if (Activity.RESULT_OK != resultCode) {
        } else if (500 == requestCode) {
            // Dereferences data with !!, so this branch relies on the editor returning an Intent
            // alongside RESULT_OK.
            if (!TextUtils.isEmpty(data!!.getStringExtra(EditorSdkAdapter.getInstance().resultAction))) {
                if (pendingDraft == null) {
                    return
                }
                // Both callbacks clear pendingDraft, so a later result cannot act on the same
                // draft again.
                showDeleteDialog(R.string.draft_dialog_title_release, object : IDialog {
                    override fun onDialogSure() {
                        removeDraft(pendingDraft, false)
                        pendingDraft = null
                    }

                    override fun onDialogCancel() {
                        pendingDraft = null
                    }
                })
            }
        }
    }

    /**
     * Declared inner so it can read the fragment's drafts and call removeDraft and
     * showDeleteDialog directly.
     */
    inner class DraftAdapter(context: Context, private val requestManager: RequestManager) :
        RecyclerView.Adapter<DraftAdapter.ViewHolder>() {
        private val inflater: LayoutInflater
        private val cornerRadius: Int

        init {
            // cornerRadius holds 5dp in pixels and is passed as the last argument to loadImageWithCorners.
            cornerRadius = CoreUtils.dpToPixel(5f)
            inflater = LayoutInflater.from(context)
        }

        override fun getItemCount(): Int {
            return drafts!!.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val draft = drafts!![position]
            // The cover is loaded only when its file exists; otherwise no image load is started
            // for this row.
            if (FileUtils.isExist(draft.cover)) {
                GlideUtils.loadImageWithCorners(requestManager, holder.cover, draft.cover, true, 150, 150, cornerRadius)
            }
            holder.createTime.text = TimeFormatter.format(draft.createTime)
            holder.duration.text = getString(R.string.draft_duration, draft.duration)
            // Each bind installs a new listener that captures this position's draft, so a recycled
            // holder acts on its current row.
            holder.itemView.setOnClickListener { v ->
                pendingDraft = draft
                try {
                    // 500 is the request code handled in onActivityResult
                    EditorSdkAdapter.getInstance().editDraft(context, draft, 500)
                    onEvent(
                        "work_draft_remake",
                        KV("work_draft_remake", ("" + findDraftPosition(draft)))
                    )
                } catch (e: InvalidArgumentException) {
                    // editDraft throwing InvalidArgumentException is treated as a missing draft.
                    // The user is offered removal, and pendingDraft is cleared so onActivityResult
                    // will not act on it.
                    e.printStackTrace()
                    showMissingDraftDialog(draft)
                    pendingDraft = null
                }
            }
            holder.moreButton.visibility = View.VISIBLE
            holder.moreButton.setOnClickListener { v ->
                this@EditorDraftFragment.showDeleteDialog(
                    R.string.draft_dialog_title,
                    object : IDialog {
                        override fun onDialogSure() {
                            removeDraft(draft, false)
                        }

                        override fun onDialogCancel() {
                        }
                    })
            }
        }

        /**
         * Shows a single-button dialog, since the second label is 0 and its listener is null.
         * Confirming it removes the draft from the list.
         */
        private fun showMissingDraftDialog(draft: VideoInfo2?) {
            if (requireActivity().isDestroyed) {
                return
            }
            SysAlertDialog
                .showHLAlertDialog(
                    context,
                    R.string.somethingNotExits,
                    R.string.delete_from_list,
                    DialogInterface.OnClickListener { dialog, pos ->
                        dialog.dismiss()
                        removeDraft(draft, false)
                    },
                    0,
                    null,
                    ContextCompat.getColor(
                        (context)!!, com.synerel.R.color.dialog_delete_msg_color
                    )
                )
                .setCancelable(true)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(inflater.inflate(R.layout.pro_item_draft_layout, parent, false))
        }

        /**
         * The view is dereferenced with !!, so a holder can only be built around a non-null view;
         * all four child lookups run once here.
         */
        inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            val moreButton: View = TimeUtils.findView(itemView, R.id.btnMore)
            val cover: ImageView = TimeUtils.findView(itemView, R.id.ivCover)
            val createTime: TextView = TimeUtils.findView(itemView, R.id.tvCreateTime)
            val duration: TextView = TimeUtils.findView(itemView, R.id.tvDuration)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ProFragmentDraftLayoutBinding.inflate(inflater, container, false)
        rootView = binding.root
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnSetting.setOnClickListener {
            (requireActivity() as AbsMainActivity).openSettings()
        }
        initView()
        reloadDrafts()
    }

    fun clearViewCache(){
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        @JvmStatic
        fun newInstance(): EditorDraftFragment {
            val args = Bundle()
            val fragment = EditorDraftFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
