/*
 * Builds a labelled text-input widget from the view tree of InputEditTextUI. It switches between a
 * single text field (NORMAL) and a row of code boxes (CODE). Callers set the title, hint, guide,
 * description, warning and button text, mostly as a String or an Int string resource id. Focus
 * changes, warnings and emptied input all recolour the underline and refresh the description
 * through setFocusState and setUnderline, so red shows while the clear button is visible. descText
 * keeps the last normal or limit description so that clearing the input can restore it. Watchers
 * on every input report changes through the optional OnTextChangeListener.
 */
package kr.privovio.manager.widget

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import kr.privovio.manager.R
import kr.privovio.manager.anko.custom.InputEditTextUI
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource

class InputEditText @JvmOverloads constructor(
    context:Context,
    attrs:AttributeSet? = null,
    defStyle:Int=0
):FrameLayout(context, attrs, defStyle) {
        /**
         * Owns every child view; the init block adds its created view before reading any of those
         * children.
         */
        private var ankoUI = InputEditTextUI()
        /**
         * Decides which views setUnderline, setWarnText, requestInputFocus and getInputText work
         * on.
         */
        private var inputMode = InputMode.NORMAL
        /**
         * Set only by setLimitDescText and never set back to false in this class, so after a limit
         * message an emptied input keeps the red text.
         */
        private var isLimitDesc = false
        /**
         * The last text passed to setDescText or setLimitDescText, which is restored by clear,
         * setDefaultDescText and an emptied input.
         */
        private var descText:Any? = null
        enum class InputMode{
                NORMAL,
                CODE
        }

        /**
         * Listeners are wired before setInputMode(NORMAL) runs, so the initial mode change already
         * has the clear button and watchers in place.
         */
        init {
                addView(ankoUI.createView(AnkoContext.create(context)))

                // The clear button is shown only by setWarnText, so a tap here resets the widget
                // after a warning.
                ankoUI.clear.setOnClickListener {
                        clear()
                }

                ankoUI.input.addTextChangedListener(object : TextWatcher{
                        override fun afterTextChanged(s: Editable) {
                                // Emptying the input drops the warning state unless a limit
                                // message is showing; setDescText then recomputes the underline,
                                // which is no longer red because clear is now gone.
                                if(s.isEmpty() && !isLimitDesc){
                                        ankoUI.clear.visibility = View.GONE
                                        setDescText(descText)
                                }
                                // Fires on every change, including the change made by clear().
                                textChangeListener?.onTextChangeListener()
                        }
                        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
                        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
                })

                //Sign Code EditText
                val size = ankoUI.codes.size - 1
                // Links neighbouring boxes in pairs. With 4 boxes, size is 3 and the pairs are
                // (0,1), (1,2) and (2,3). With fewer than 2 boxes, nothing is linked.
                if(size > 0){
                        for(i in 0 until size){
                                val num = i+1
                                val text1 = ankoUI.codes[i].findViewById<EditText>(R.id.sign_code_input)
                                val text2 = ankoUI.codes[num].findViewById<EditText>(R.id.sign_code_input)

                                text1.addTextChangedListener(object : TextWatcher{
                                        override fun afterTextChanged(s: Editable) {
                                                // Typing into a box moves focus to the next one; the
                                                // last box has no next, so focus stays there.
                                                if (s.isNotEmpty()) {
                                                        text2.requestFocus()
                                                }
                                                textChangeListener?.onTextChangeListener()
                                        }
                                        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
                                        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
                                })
                                text2.addTextChangedListener(object : TextWatcher{
                                        override fun afterTextChanged(s: Editable) {
                                                // Emptying a box moves focus back to the previous
                                                // one. A middle box is text2 of one pair and text1
                                                // of the next, so it moves focus both ways and
                                                // reports each change twice.
                                                if (s.isEmpty()) {
                                                        text1.requestFocus()
                                                }
                                                textChangeListener?.onTextChangeListener()
                                        }
                                        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
                                        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                                })
                        }
                }
                // Shows the normal layout and attaches the focus listener that drives
                // setFocusState.
                setInputMode(InputMode.NORMAL)
        }
        /**
         * Shows the description and a blue button while focused, and hides the description
         * (INVISIBLE, so it keeps its space) with a grey button otherwise.
         */
        fun setFocusState(hasFocus:Boolean){
                setUnderline(hasFocus)
                if(hasFocus){
                        ankoUI.desc.visibility = View.VISIBLE
                        ankoUI.button.backgroundResource = R.drawable.button_background_blue_fill
                } else {
                        ankoUI.desc.visibility = View.INVISIBLE
                        ankoUI.button.backgroundResource = R.drawable.button_background_grey_fill
                }
        }
        /**
         * Works out the colour by precedence: blue, replaced by grey without focus, replaced by
         * red whenever the clear button is visible. For example, an unfocused input after
         * setWarnText stays red.
         */
        private fun setUnderline(focus:Boolean){
                //input 포커스 있음: 푸른색
                //input 포커스 없음: 회색
                //Warn (clear 버튼 표시) 포커스 상관없이: 빨간색
                var inputColor = Color.rgb(100, 174, 255)
                if(!focus) inputColor = Color.rgb(178, 178, 178)
                if(ankoUI.clear.visibility == View.VISIBLE) inputColor = Color.rgb(249, 84, 84)

                when(inputMode){
                        InputMode.NORMAL -> {
                                //Underline
                                ankoUI.underline.backgroundColor = inputColor
                                // The height is reset to 2dp and requestLayout is called so that
                                // the new height takes effect in the next layout pass.
                                ankoUI.underline.layoutParams.height = context.dip(2)
                                ankoUI.underline.requestLayout()
                        }
                        InputMode.CODE -> {
                                for(view in ankoUI.codes){
                                        val underline = view.findViewById<View>(R.id.sign_code_underline)
                                        underline.backgroundColor = inputColor
                                        underline.layoutParams.height = context.dip(2)
                                        underline.requestLayout()
                                }
                        }
                }
        }

        /**
         * Hides clear before setDescText so that the recomputed underline is not red; the emptied
         * text then triggers the watcher, which repeats the reset unless isLimitDesc is set.
         */
        private fun clear(){
                //Clear button Gone
                ankoUI.clear.visibility = View.GONE
                setDescText(descText)

                //Input Text Clear
                setInputText(null)
                // Focus and the keyboard request run 100 ms later on the input's message queue.
                ankoUI.input.postDelayed({
                        //Input Focus on
                        ankoUI.input.requestFocus()

                        //Key Pad Request
                        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                        inputMethodManager?.showSoftInput(ankoUI.input, 0)
                }, 100)
        }

        fun setTitleText(text : Any?){
                if(text is String) ankoUI.title.text = text
                else if(text is Int) ankoUI.title.textResource = text
        }
        /**
         * A non-null value shows the guide, aligns the input to the end and makes it single line;
         * null changes none of these.
         */
        fun setInputGuideText(text: Any?){
                if(text != null){
                        ankoUI.inputGuide.visibility = View.VISIBLE
                        ankoUI.input.gravity = Gravity.END
                        ankoUI.input.singleLine = true
                }
                if(text is String) ankoUI.inputGuide.text = text
                else if(text is Int) ankoUI.inputGuide.textResource = text

        }
        fun setDefaultDescText(){
                ankoUI.clear.visibility = View.GONE
                setDescText(descText)
        }
        /**
         * Also recomputes focus styling from the normal input's focus and resets the text to the
         * dark default colour.
         */
        fun setDescText(text : Any?){
                descText = text
                setFocusState(ankoUI.input.hasFocus())
                ankoUI.desc.textColor = Color.rgb(52, 58, 64)
                if(text is CharSequence) ankoUI.desc.text = text
                else if(text is String) ankoUI.desc.text = text
                else if(text is Int) ankoUI.desc.textResource = text
        }
        /**
         * Shows the description regardless of focus, in red, and marks the limit state so that
         * emptying the input does not replace it.
         */
        fun setLimitDescText(text : Any?){
                //글자 수 넘어갔을 때 빨간 글씨 설정
                isLimitDesc = true
                descText = text
                setFocusState(ankoUI.input.hasFocus())
                ankoUI.desc.visibility = View.VISIBLE
                ankoUI.desc.textColor = Color.rgb(249, 84, 84)
                if(text is CharSequence) ankoUI.desc.text = text
                else if(text is String) ankoUI.desc.text = text
                else if(text is Int) ankoUI.desc.textResource = text
        }
        /**
         * Showing clear here makes later setUnderline calls keep the red colour until clear is
         * hidden again. The description keeps its current visibility.
         */
        fun setWarnText(text : Any?){
                //Input 새로운 경고메시지 보여주기
                ankoUI.clear.visibility = View.VISIBLE
                when(inputMode){
                        InputMode.NORMAL -> {
                                //언더라인 빨간색
                                ankoUI.underline.backgroundColor = Color.rgb(249, 84, 84)
                        }
                        InputMode.CODE -> {
                                //언더라인 빨간색
                                for(view in ankoUI.codes){
                                        val underline = view.findViewById<View>(R.id.sign_code_underline)
                                        underline.backgroundColor = Color.rgb(249, 84, 84)
                                }
                        }
                }

                //에러메시지 빨간색 글씨
                ankoUI.desc.textColor = Color.rgb(249, 84, 84)
                if(text is CharSequence) ankoUI.desc.text = text
                else if(text is String) ankoUI.desc.text = text
                else if(text is Int) ankoUI.desc.textResource = text
        }

        fun setHintText(text: Any?){
                if(text is String) ankoUI.input.hint = text
                else if(text is Int) ankoUI.input.hintResource = text
        }

        /**
         * Hides both layouts first so that only the chosen one is visible, then attaches focus
         * listeners to the inputs of that mode.
         */
        fun setInputMode(mode:InputMode) {
                inputMode = mode
                //Ui 초기화
                ankoUI.inputLayout.visibility = View.GONE
                ankoUI.codeLayout.visibility = View.GONE

                when (mode) {
                        //Normal 일 때
                        InputMode.NORMAL -> {
                                //Set View Visibility
                                ankoUI.inputLayout.visibility = View.VISIBLE
                                ankoUI.input.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
                                        setFocusState(hasFocus)
                                }
                        }
                        //Code 일 때
                        InputMode.CODE -> {
                                ankoUI.codeLayout.visibility = View.VISIBLE
                                for (view in ankoUI.codes) {
                                        val input = view.findViewById<EditText>(R.id.sign_code_input)
                                        input.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
                                                setFocusState(hasFocus)
                                        }
                                }
                        }
                }
        }

        /**
         * A null value empties the input, which runs the text watcher.
         */
        fun setInputText(text:String?){
                ankoUI.input.setText(text)
        }
        fun setInputType(inputType:Int){
                ankoUI.input.inputType = inputType
        }
        fun setPasswordTransformation(){
                ankoUI.input.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        fun getText():Editable{
                return ankoUI.input.text
        }
        /**
         * Joins the boxes in order; empty boxes add nothing, so "1", "", "3", "4" gives "134" and
         * the length can be less than the box count.
         */
        fun getCode():String{
                var code = ""
                for(view in ankoUI.codes){
                        val input = view.findViewById<EditText>(R.id.sign_code_input)
                        code += input.text.toString()
                }
                return code
        }
        /**
         * In CODE mode only the first box gets focus, and the keyboard is not requested.
         */
        fun requestInputFocus(){
                when(inputMode){
                        InputMode.NORMAL -> {
                                ankoUI.input.requestFocus()
                                //Key Pad Request
                                val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                // Toggles the keyboard using the input's window token, so the
                                // keyboard is hidden if it is already showing.
                                inputMethodManager.toggleSoftInputFromWindow(ankoUI.input.windowToken, InputMethodManager.SHOW_IMPLICIT, 0)
                        }
                        InputMode.CODE -> {
                                val view = ankoUI.codes[0]
                                val input = view.findViewById<EditText>(R.id.sign_code_input)
                                input.requestFocus()
                        }
                }
        }
        /**
         * Only the normal-mode input is affected, in either mode.
         */
        fun clearInputFocus(){
                ankoUI.input.clearFocus()
        }
        /**
         * In CODE mode this returns the first code box, not the whole row.
         */
        fun getInputText() : EditText{
                return when(inputMode){
                        InputMode.NORMAL -> ankoUI.input
                        InputMode.CODE -> {
                                ankoUI.codes[0].findViewById<EditText>(R.id.sign_code_input)
                        }
                }
        }
        /**
         * Only the normal-mode input is enabled or disabled; the code boxes keep their state.
         */
        fun setInputEnable(enable:Boolean){
                ankoUI.input.isEnabled = enable
        }

        /**
         * A non-null value shows the button; null leaves its visibility unchanged.
         */
        fun setButtonText(text: Any?){
                if(text != null){
                        ankoUI.button.visibility = View.VISIBLE
                }
                if(text is String) ankoUI.button.text = text
                else if(text is Int) ankoUI.button.textResource = text
        }
        fun setOnButtonClickListener(listener: OnClickListener) {
                ankoUI.button.setOnClickListener(listener)
        }

        /**
         * The watchers read this field each time they fire, so a listener set after init still
         * receives every later change.
         */
        private var textChangeListener:OnTextChangeListener? = null
        fun setOnTextChangeListener(listener:OnTextChangeListener){
                textChangeListener = listener
        }
        interface OnTextChangeListener{
                fun onTextChangeListener()
        }
}
