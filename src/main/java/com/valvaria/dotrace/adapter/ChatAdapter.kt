/*
 * Shows each ChatInfo as a row holding its lastText and reports row taps to one registered
 * listener. Rows are inflated from adapter_chat_item with the activity as context.
 * setOnChatSentClickListener must run before any row is tapped, because the listener field is
 * lateinit.
 */
package com.valvaria.dotrace.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.valvaria.dotrace.R
import com.valvaria.dotrace.model.ChatInfo

class ChatAdapter(private val activity: Activity, private var chatList: MutableList<ChatInfo>) : RecyclerView.Adapter<ChatAdapter.MessageViewHolder>() {

    private lateinit var onChatClick: onChatClickListener

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes a layout without these ids fail when the holder is created rather than
         * later at bind time.
         */
        val frontLayout: FrameLayout = itemView.findViewById<FrameLayout>(R.id.front_layout)!!
        val textView: TextView = itemView.findViewById<TextView>(R.id.text)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.adapter_chat_item, parent, false)
        return MessageViewHolder(view)
    }

    override fun getItemCount(): Int = chatList.size

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {

        holder.textView.text = chatList[position].lastText

        holder.itemView.setOnClickListener {
            // Reports the position captured at bind time together with that row's current
            // lastText; with no listener set, this access throws
            // UninitializedPropertyAccessException.
            onChatClick.onChatSentClickListener(position, chatList[position].lastText)
        }
    }

    fun setOnChatSentClickListener(onChatClick: onChatClickListener) {
        this.onChatClick = onChatClick
    }

    interface onChatClickListener {
        fun onChatSentClickListener(position: Int, lastMessage: String)
    }
}
