/*
 * Recognizes text in an image with ML Kit's Chinese text recognizer and reports the outcome to a
 * Handler. On success the handler gets message code 200 with the joined words under the key
 * "textRecognised"; on failure it gets code 500. recognizeText decodes the Uri to a Bitmap and
 * starts recognition, and the Task listeners then call collectText, closeRecognizer and
 * reportError. The recognizer is closed by the completion listener, or straight away when decoding
 * throws.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.android.odml.image.BitmapMlImageBuilder;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;

import java.io.IOException;
import java.util.List;

/**
 * 描述：使用 ML Kit 识别图片中的文字
 */
public class OcrRecognizer {

    /**
     * Recognition runs asynchronously. The returned string is whatever the builder holds when the
     * method returns, which may still be empty, and the full text arrives in the handler's 200
     * message.
     */
    public static String recognizeText(Context context, Uri uri, Handler handler) {
        TextRecognizer recognizer = TextRecognition.getClient(new ChineseTextRecognizerOptions.Builder().build());
        try {
            Bitmap bitmap = BitmapLoader.decodeUri(context.getContentResolver(), uri);
            MlImage mlImage = new BitmapMlImageBuilder(bitmap).build();
            Task<Text> result = recognizer.process(mlImage);
            StringBuilder builder=new StringBuilder("");

            // Only one of the success and failure listeners fires for a task, while the completion
            // listener fires in both cases and closes the recognizer.
            result.addOnSuccessListener(text -> {
                collectText(builder,handler,text);
            }).addOnCompleteListener(task -> {
                closeRecognizer(recognizer,task);
            }).addOnFailureListener(fe -> {
                reportError(context,handler,fe);
            });System.out.println("tracer:::"+builder);
            return builder.toString();
        }catch (IOException io){
            // No task exists on this path to close the recognizer, so it is closed here. The
            // handler, if given, gets 500 and the method returns null.
            recognizer.close();
            if (handler!=null){
                handler.sendEmptyMessage(500);
            }
            io.printStackTrace();
        }
        return null;
    }

    /**
     * Walks blocks, then lines, then elements in order and puts one space after each element, so
     * two words on separate lines become "a b " with no line break.
     */
    public static void collectText(StringBuilder builder, Handler handler, Text text){
        // A null result sends no message, so the handler receives neither 200 nor 500.
        if (text != null){
            // 将识别到的文字拼接起来
            for (int i = 0; i < text.getTextBlocks().size(); i++) {
                List<Text.Line> lines = text.getTextBlocks().get(i).getLines();

                for (int k = 0; k < lines.size(); k++) {
                    List<Text.Element> elements = lines.get(k).getElements();

                    for (int pp = 0; pp < elements.size(); pp++) {
                        builder.append(elements.get(pp).getText());
                        builder.append(" ");
                    }
                }
            }

            Message message = new Message();
            Bundle bundle = new Bundle();

            bundle.putString("textRecognised", builder.toString());// 我们所要存储识别到的文字
            message.setData(bundle);
            message.what = 200;
            if (handler!=null){
                handler.sendMessage(message);
            }System.out.println("tracer:::builder"+builder);
        }
    }

    public static void closeRecognizer(TextRecognizer recognizer, Task<Text> task){
        recognizer.close();
    }

    public static void reportError(Context context,Handler handler, Exception e){
        String errorMessage = "Failed to process. Error: " + e.getLocalizedMessage();
        // Shows the localized message and the exception's cause together in one short Toast.
        Toast.makeText(context,errorMessage+"\nCause: "+e.getCause(),Toast.LENGTH_SHORT).show();
        System.out.println("tracer:::error"+errorMessage);
        if (handler!=null){
            handler.sendEmptyMessage(500);
        }
    }

}
