/*
 * Shows MenuBean entries as a RecyclerView list of buttons, each bound to a bean's name and icon.
 * Taps go to the listener inherited from BaseRVAdapter, along with the position and bean. Data
 * enters only through setMenuBeans, which replaces the whole list.
 */
package com.pro.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvovik.adapter.BaseRVAdapter
import com.ve.demo.MenuBean
import com.ve.demo.databinding.VeItemFunLayoutBinding

/**
 * 功能按钮列表展示的适配器
 */
class SmallFunctionsAdapter : BaseRVAdapter<SmallFunctionsAdapter.SmallFunctionsHolder>() {
    private val menuBeans: MutableList<MenuBean> = mutableListOf()

    private fun onItemClick(position: Int, itemView: View) {
        // Looks up the bean at the bound position in menuBeans.
        listener.onIndexed(position, menuBeans[position])
    }

    override fun getItemCount(): Int {
        return menuBeans.size
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen. A null list leaves the adapter empty, and notifyDataSetChanged then rebinds every
     * row.
     */
    fun setMenuBeans(list: List<MenuBean>?) {
        menuBeans.clear()
        list?.let {
            menuBeans.addAll(it)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SmallFunctionsHolder, position: Int) {
        val item = menuBeans[position]
        holder.binding.btn.setText(item.name)
        holder.binding.btn.setDrawables(item.coverId)
        holder.itemView.setOnClickListener {
            onItemClick(position, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SmallFunctionsHolder {
        val item =
            VeItemFunLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SmallFunctionsHolder(item)
    }

    inner class SmallFunctionsHolder(val binding: VeItemFunLayoutBinding) :
        RecyclerView.ViewHolder(binding.root)

}
