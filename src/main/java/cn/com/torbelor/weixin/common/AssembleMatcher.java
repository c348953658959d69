/*
 * Finds which configured menu entry of an enterprise account a user's text message refers to, and
 * turns it into an AssembleNode. The constructor fetches the weixinEnginService bean from the
 * current web application context, so it must be built inside a running web application. match
 * loads the account's WzWeixinAssemble rows through that service and hands them to searchMatch for
 * full-text matching. It then copies the winning row's fields onto the plugin implementation that
 * the service returns for the row's plugin key.
 */
package cn.com.torbelor.weixin.common;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.entity.weixin.message.SystemMessage;
import cn.com.torbelor.entity.weixin.message.TextMessage;
import cn.com.torbelor.weixin.service.WeixinEnginService;

import com.sxit.entity.weixin.WzWeixinAssemble;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;
import org.wltea.analyzer.lucene.IKAnalyzer;

public class AssembleMatcher {
    protected EnterpriseAccount ea = null;
    protected WeixinEnginService weixinService;

    public AssembleMatcher(EnterpriseAccount ea) {
        this.ea = ea;
        ApplicationContext applicationContext = ContextLoader
                .getCurrentWebApplicationContext();
        this.weixinService = (WeixinEnginService) applicationContext
                .getBean("weixinEnginService");
    }

    /**
     * 匹配
     * 
     * @param message
     * @return
     */
    public AssembleNode match(SystemMessage message) {
        // A missing account or message gives null, and so does any message that is not type 1, the
        // only type cast to TextMessage below.
        if (ea == null || message == null) {
            return null;
        }

        // 仅匹配文本消息
        if (message.getType() != 1) {
            return null;
        }

        String text = ((TextMessage) message).getContent();

        // 匹配规则1：在当前节点下匹配
        WzWeixinAssemble assemble = this.searchMatch(weixinService
                .loadAssembleByAccount(ea), text);
        if (assemble == null) {
            return null;
        }

        // The service decides which AssembleNode subclass handles this plugin key; that node is
        // then filled from the matched row.
        AssembleNode node = weixinService.getPluginImplementation(assemble
                .getPluginKey());
        node.setId(assemble.getAssembleId());
        node.setAssembleKeyword(assemble.getMsgKey());
        node.setTitle(assemble.getName());
        node.setPluginKey(assemble.getPluginKey());
        node.setPluginParam(assemble.getPluginParams());
        node.setMessageKey(assemble.getMessageKey());
        node.setAttribute("type", 0L); // 当前节点下匹配
        node.setAttribute("instructionType", assemble.getInstructionType());
        return node;
    }

	/**
	 * 通过查询引擎，搜索给定消息是否与给定列表中的某个元素匹配（以指定列表中每个元素的key为指令进行匹配）
	 * 
	 * @param assembleList 被检索的匹配单元列表
	 * @param message 消息的内容
	 * @return找到的匹配的单元，如果没有找到匹配则返回null
	 */
    protected WzWeixinAssemble searchMatch(List<WzWeixinAssemble> assembleList,
            String message) {
        if (assembleList == null || assembleList.size() == 0) {
            return null;
        }

        WzWeixinAssemble match = null;
        String field = "text";

        // Each call builds a throwaway in-memory Lucene index, with one document per row holding
        // its msgKey as analyzed by IKAnalyzer, so the user's text is matched against the words of
        // every key.
        IKAnalyzer analyzer = new IKAnalyzer();
        RAMDirectory directory = new RAMDirectory();
        IndexWriter writer = null;
        IndexReader reader = null;
        IndexSearcher searcher = null;

        IndexWriterConfig iwConfig = new IndexWriterConfig(
                Version.LUCENE_34, analyzer);

        try {
            writer = new IndexWriter(directory, iwConfig);
            Map<String, WzWeixinAssemble> keyMap = new HashMap<String, WzWeixinAssemble>();
            for (WzWeixinAssemble a : assembleList) {
                Document doc = new Document();
                doc.add(new Field(
                        field,
                        a.getMsgKey(), // 以菜单的指令为索引的匹配
                        Field.Store.YES,
                        Field.Index.ANALYZED));
                writer.addDocument(doc);
                // Maps the stored key back to its row; when keys are duplicated, the last row with
                // that key wins, whichever duplicate document scores highest.
                keyMap.put(a.getMsgKey(), a);
            }
            // The writer has to be closed to commit the documents before a reader opened on the
            // directory can see them.
            writer.close();

            reader = IndexReader.open(directory);
            searcher = new IndexSearcher(reader);
            QueryParser parser = new QueryParser(Version.LUCENE_34,
                    field, analyzer);
            // With OR, a key is a candidate if it shares any analyzed term with the message, so
            // partial overlaps still give a hit and relevance ranking alone picks the winner.
            parser.setDefaultOperator(QueryParser.OR_OPERATOR);

            // 先执行查询
            Query query = parser.parse(QueryParser.escape(message));
            // The message was escaped first so query syntax characters typed by the user, such as
            // colons or brackets, are taken literally; only the single best-scoring document is
            // requested.
            TopDocs td = searcher.search(query, 1);
            if (td.totalHits > 0) {
                int docNum = td.scoreDocs[0].doc;
                Document doc = searcher.doc(docNum);
                // doc.get can return the key only because the field was stored with
                // Field.Store.YES.
                match = keyMap.get(doc.get("text"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // A second close of the writer does nothing; closing the searcher leaves the reader
                // it was given open.
                writer.close();
                searcher.close();
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return match;
    }
}
